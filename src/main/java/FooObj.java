/**
 * Prints two fixed console lines naming this configuration and processor.
 */
public class FooObj
{
   public void displayMessage()
   {
      System.out.println("Hello! I'm FooObj for configuration 3!!");
      System.out.println("Processed using BADJP 0.1");
   }
}
