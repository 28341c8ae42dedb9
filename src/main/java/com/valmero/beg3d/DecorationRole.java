package com.valmero.beg3d;

public class DecorationRole extends Role
{
   private Texture image;
   
   public DecorationRole(int image)
   {
      this.image = Texture.getTexture(image);
   }
   
   /**
    * Every actor of this role shares the single texture loaded here.
    */
   public void prepareActor(Actor actor) {
      // don't need to save any additional state here
      actor.image = image;
   }
}
