/*
 * Checks the exact text two programs print, by swapping System.out for an in-memory stream around
 * each run and comparing what it caught.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ProgramsTest {
   static String printed(Runnable program) {
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      System.setOut(new PrintStream(printed, true));
      try {
         program.run();
      } finally {
         // Restoring in finally keeps a program that throws from leaving later tests printing into
         // the buffer.
         System.setOut(out);
      }
      // Windows line ends become \n so the expected strings hold on any platform.
      return printed.toString().replace("\r\n", "\n");
   }
   
   @Test
   public void testPrintsThreeLines() {
      assertEquals("The cow said `Moo' and the coder replied `Foo'.\nTell me things!\nNo extra?\n",
            printed(() -> test.main(new String[] {"ignored"})));
   }
   
   @Test
   public void fooObjPrintsItsBanner() {
      assertEquals("Hello! I'm FooObj for configuration 3!!\nProcessed using BADJP 0.1\n",
            printed(() -> new FooObj().displayMessage()));
   }
}
