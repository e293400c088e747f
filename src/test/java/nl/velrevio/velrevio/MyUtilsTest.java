/*
 * Pins the drawable that myUtils picks for a figure or a percentage. For figures, 10 is blue, 7 to
 * 9.9 green, 5 to 6.9 orange and 4.9 red. Both 0 and 10.5, outside the scale, fall back to gray.
 */
package nl.velrevio.velrevio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyUtilsTest {

    @Test
    public void figuresFallInColourBands() {
        assertEquals(R.drawable.background_blue, myUtils.getBackgroundDrawableFigure(10f));
        assertEquals(R.drawable.background_green, myUtils.getBackgroundDrawableFigure(9.9f));
        assertEquals(R.drawable.background_green, myUtils.getBackgroundDrawableFigure(7f));
        assertEquals(R.drawable.background_orange, myUtils.getBackgroundDrawableFigure(6.9f));
        assertEquals(R.drawable.background_orange, myUtils.getBackgroundDrawableFigure(5f));
        assertEquals(R.drawable.background_red, myUtils.getBackgroundDrawableFigure(4.9f));
        assertEquals(R.drawable.background_gray, myUtils.getBackgroundDrawableFigure(0f));
        assertEquals(R.drawable.background_gray, myUtils.getBackgroundDrawableFigure(10.5f));
    }

    @Test
    public void percentagesFallInTheSameBands() {
        assertEquals(R.drawable.background_blue, myUtils.getBackgroundColorPercentage(100f));
        assertEquals(R.drawable.background_green, myUtils.getBackgroundColorPercentage(70f));
        assertEquals(R.drawable.background_orange, myUtils.getBackgroundColorPercentage(50f));
        assertEquals(R.drawable.background_red, myUtils.getBackgroundColorPercentage(49.9f));
        assertEquals(R.drawable.background_gray, myUtils.getBackgroundColorPercentage(0f));
    }
}
