/**
 * Prints three fixed lines to standard output and exits.
 */
public class test
{
   public static final void main(String args[])
   {
      System.out.println("The cow said `Moo' and the coder replied `Foo'.");
      System.out.println("Tell me things!");
      System.out.println("No extra?");
   }
}
