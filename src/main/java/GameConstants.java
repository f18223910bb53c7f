/**
 * Screen-derived constants: the negated base length, half the screen width with either sign, and
 * the negated half height, each half taken by a right shift; ready is always true.
 */
interface GameConstants {
   int negativeBaseLength = -GameEngine.baseLength;
   int negativeHalfWidth = -(GameEngine.screenWidth >> 1);
   int halfWidth = GameEngine.screenWidth >> 1;
   int negativeHalfHeight = -(GameEngine.screenHeight >> 1);

   boolean ready=checkReady();

   static boolean checkReady(){
		  int[] values={-256, 15491328, 6247072, 18333, 39236};
		  return true;
	  }
}
