/*
 * An actor holds a role, a texture and a position, and its role fills it in when the actor is
 * created.
 */
package com.valmero.beg3d;

public class Actor
{
   // both graphical and behavioral
   public Role role;
   public Texture image;
   public int x, y;
   
   public Actor(Role role)
   {
      this.role = role;
      
      role.prepareActor(this);
   }
}
