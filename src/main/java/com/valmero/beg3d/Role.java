/*
 * Caches one shared Role per id from 100 to 131 and creates each as a DecorationRole for that id
 * on first request; subclasses set up actors through prepareActor.
 */
package com.valmero.beg3d;

public abstract class Role {
    
    private static Role[] roles;
    
    public static Role getRole(int roleId) {
        
        if (roles == null) {
            roles = new Role[32];
        }
        
        roleId -= 100;
        
        if (roles[roleId] == null) {
            
            roles[roleId] = new DecorationRole(100 + roleId);
        }
        
        return roles[roleId];
    }
    
    public abstract void prepareActor(Actor actor);
}
