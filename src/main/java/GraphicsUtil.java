/*
 * Static drawing and resource helpers shared by the game screens: random numbers, image loading
 * under the /res prefix, PNG palette recoloring, outlined text, a color ramp and digit drawing
 * from a glyph strip. The digit helpers assume an image strip of 7-pixel-wide cells ordered by
 * digit value, so digit d starts at x = d * 7. drawRegionTransformed narrows the clip to its
 * target cell and leaves it narrowed, so the callers that batch digits reset it to the full
 * 240x320 screen when they finish. The static block creates the shared Random that both random
 * helpers use.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    public static final String[] mainMenuItems = new String[]{"新的游戏", "继续游戏", "音乐设置", "帮助信息", "关于信息", "更多游戏", "退出游戏", "新的游戏"};
    public static final String[] pauseMenuItems = new String[]{"继续游戏", "查看任务", "操作说明", "音乐开关", "结束游戏"};
    private static Random rng;

    static {
        // sine table for 0..90 degrees, scaled to 4096; built but never stored
        int[] sinTable = new int[91];
        sinTable[1] = 71;
        sinTable[2] = 142;
        sinTable[3] = 214;
        sinTable[4] = 285;
        sinTable[5] = 357;
        sinTable[6] = 428;
        sinTable[7] = 499;
        sinTable[8] = 570;
        sinTable[9] = 641;
        sinTable[10] = 711;
        sinTable[11] = 781;
        sinTable[12] = 851;
        sinTable[13] = 921;
        sinTable[14] = 990;
        sinTable[15] = 1060;
        sinTable[16] = 1128;
        sinTable[17] = 1197;
        sinTable[18] = 1265;
        sinTable[19] = 1333;
        sinTable[20] = 1400;
        sinTable[21] = 1468;
        sinTable[22] = 1534;
        sinTable[23] = 1600;
        sinTable[24] = 1665;
        sinTable[25] = 1730;
        sinTable[26] = 1795;
        sinTable[27] = 1859;
        sinTable[28] = 1922;
        sinTable[29] = 1985;
        sinTable[30] = 2048;
        sinTable[31] = 2109;
        sinTable[32] = 2170;
        sinTable[33] = 2230;
        sinTable[34] = 2290;
        sinTable[35] = 2349;
        sinTable[36] = 2407;
        sinTable[37] = 2464;
        sinTable[38] = 2521;
        sinTable[39] = 2577;
        sinTable[40] = 2632;
        sinTable[41] = 2686;
        sinTable[42] = 2740;
        sinTable[43] = 2793;
        sinTable[44] = 2845;
        sinTable[45] = 2896;
        sinTable[46] = 2946;
        sinTable[47] = 2995;
        sinTable[48] = 3043;
        sinTable[49] = 3091;
        sinTable[50] = 3137;
        sinTable[51] = 3183;
        sinTable[52] = 3227;
        sinTable[53] = 3271;
        sinTable[54] = 3313;
        sinTable[55] = 3355;
        sinTable[56] = 3395;
        sinTable[57] = 3434;
        sinTable[58] = 3473;
        sinTable[59] = 3510;
        sinTable[60] = 3547;
        sinTable[61] = 3582;
        sinTable[62] = 3616;
        sinTable[63] = 3649;
        sinTable[64] = 3681;
        sinTable[65] = 3712;
        sinTable[66] = 3741;
        sinTable[67] = 3770;
        sinTable[68] = 3797;
        sinTable[69] = 3823;
        sinTable[70] = 3849;
        sinTable[71] = 3872;
        sinTable[72] = 3895;
        sinTable[73] = 3917;
        sinTable[74] = 3937;
        sinTable[75] = 3956;
        sinTable[76] = 3974;
        sinTable[77] = 3991;
        sinTable[78] = 4006;
        sinTable[79] = 4020;
        sinTable[80] = 4033;
        sinTable[81] = 4045;
        sinTable[82] = 4056;
        sinTable[83] = 4065;
        sinTable[84] = 4073;
        sinTable[85] = 4080;
        sinTable[86] = 4086;
        sinTable[87] = 4090;
        sinTable[88] = 4093;
        sinTable[89] = 4095;
        sinTable[90] = 4096;
        rng = new Random();
    }

    public static int randomInt(int upperBound) {
        // Masking the sign bit makes the value non-negative, so the result lies in
        // 0..upperBound-1; upperBound 0 throws ArithmeticException.
        return (rng.nextInt() & 0x7fffffff) % upperBound;
    }

    public static int randomMod(int modulus) {
        // No sign masking, so the result ranges from -(modulus-1) to modulus-1; for modulus 3 it
        // may be -2, -1, 0, 1 or 2.
        return rng.nextInt() % modulus;
    }

    /**
     * Paths are given relative to /res, so "/effects/0.png" loads "/res/effects/0.png"; any
     * failure is printed and null is returned.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage("/res" + path);
        } catch (Exception ex) {
            System.out.println("createImage error = " + ex + path);
        }
        return img;
    }

    /**
     * Swaps palette entries in an indexed PNG before decoding it, so one image file can be shown
     * in other colors. Colors are 0xRRGGBB ints paired by index, and targetColors must be at least
     * as long as sourceColors. Returns null only if reading or decoding fails; a failure while
     * editing the palette is printed and the bytes decode as they stand.
     */
    final Image loadRecoloredImage(String resourcePath, int[] sourceColors, int[] targetColors) {
        try {
            InputStream is = this.getClass().getResourceAsStream(resourcePath);
            byte[] pngData = new byte[is.available()];
            is.read(pngData);
            is.close();

            try {
                int plteOffset = 0;
                int crc = -1;
                for (int i = 0; i < pngData.length; i++) {
                    // Finds the offset of the palette chunk's type tag; the chunk length sits in
                    // the four bytes before it.
                    if (pngData[i] == 80 && pngData[i + 1] == 76 && pngData[i + 2] == 84 && pngData[i + 3] == 69) {
                        plteOffset = i;
                        break;
                    }
                }
                // Big-endian length of the palette data; each entry is 3 bytes, so a length of 48
                // gives 16 entries.
                int chunkLength = (pngData[plteOffset - 4] & 255) << 24 | (pngData[plteOffset - 3] & 255) << 16 | (pngData[plteOffset - 2] & 255) << 8 | pngData[plteOffset - 1] & 255;
                // Pairs are applied in order over the edited bytes, so if target 0 equals source 1
                // those pixels are changed again by pair 1.
                for (int c = 0; c < sourceColors.length; c++) {
                    for (int i = 0; i < chunkLength / 3; i++) {
                        int paletteOffset = plteOffset + 4 + i * 3;
                        int red = pngData[paletteOffset] & 255;
                        int green = pngData[paletteOffset + 1] & 255;
                        int blue = pngData[paletteOffset + 2] & 255;
                        if (red == (sourceColors[c] >> 16 & 255) && green == (sourceColors[c] >> 8 & 255) && blue == (sourceColors[c] & 255)) {
                            pngData[paletteOffset] = (byte) (targetColors[c] >> 16);
                            pngData[paletteOffset + 1] = (byte) (targetColors[c] >> 8);
                            pngData[paletteOffset + 2] = (byte) targetColors[c];
                        }
                    }
                }
                // recompute the CRC-32 of the modified PLTE chunk
                for (int i = plteOffset; i < plteOffset + chunkLength + 4; i++) {
                    int temp = crc ^ pngData[i] & 255;
                    for (int bit = 0; bit < 8; bit++) {
                        if ((temp & 1) != 0) {
                            temp = temp >>> 1 ^ -306674912;
                        } else {
                            temp >>>= 1;
                        }
                    }
                    crc = temp;
                }
                crc = ~crc;
                pngData[plteOffset + 4 + chunkLength] = (byte) (crc >> 24);
                pngData[plteOffset + 4 + chunkLength + 1] = (byte) (crc >> 16);
                pngData[plteOffset + 4 + chunkLength + 2] = (byte) (crc >> 8);
                pngData[plteOffset + 4 + chunkLength + 3] = (byte) crc;
            } catch (Exception ex) {
                System.out.println("imgConvert error " + ex);
            }
            return Image.createImage(pngData, 0, pngData.length);
        } catch (Exception ex) {
            System.out.println("getColoredImage error " + ex);
            return null;
        }
    }

    static int getImageWidth(Image img) {
        return img.getWidth();
    }

    static int getImageHeight(Image img) {
        return img.getHeight();
    }

    static int smallStringWidth(String text) {
        // Width in pixels of the text in GameCanvas.smallFont.
        return GameCanvas.smallFont.stringWidth(text);
    }

    /**
     * Draws the text in black at four one-pixel offsets and then in color on top, giving a
     * one-pixel outline; color 0 selects the default fill color 16310537.
     */
    static void drawOutlinedString(String text, int x, int y, int color, int param, Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        if (color != 0) {
            g.setColor(color);
        } else {
            g.setColor(16310537);
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A ramp over a fixed scale of 200: progress 0 returns 25343, progress 200 returns endColor,
     * and between them red scales from 0 and green moves from 25088 toward endColor while blue
     * stays 255. For endColor 65280 at progress 100, green is 40192 * 100 / 200 = 20096, masked to
     * 19968, plus 25088 = 45056, giving 45311.
     */
    static final int fadeColor(int baseColor, int endColor, int progress, int maxProgress) {
        if (progress == 0) {
            return 25343;
        } else if (progress == 200) {
            return endColor;
        } else {
            return (endColor & 16711680) * progress / 200 & 16711680
                    | (((endColor & 65280) - 25088) * progress / 200 & 65280) + 25088
                    | progress * 0 / 200 + 255;
        }
    }

    /**
     * Draws left to right in fixed 7x8 cells; each character must parse as a single digit or
     * Integer.parseInt throws NumberFormatException, so "120" draws glyphs 1, 2 and 0 at x, x+7
     * and x+14.
     */
    static final void drawNumberString(Graphics g, String str, int charWidth, int charHeight, int x, int y, Image imgNum) {
        int len = str.length();
        byte[] digits = new byte[len];
        for (int i = 0; i < len; i++) {
            digits[i] = (byte) Integer.parseInt(str.substring(i, i + 1));
        }
        for (int i = 0; i <= len - 1; i++) {
            drawRegionTransformed(g, digits[i] * 7, 0, 7, 8, x + i * 7, y, 0, imgNum);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws right to left with startX as the rightmost cell; 305 puts 5 at startX, 0 at startX-7
     * and 3 at startX-14, and the do-while draws a single 0 for value 0.
     */
    static final void drawDigits(Graphics g, Image imgNum, int startX, int startY, int charWidth, int charHeight, int value, int padding) {
        int currentX = startX;
        do {
            g.setClip(currentX, startY, 7, charHeight);
            // The clip shows one 7-pixel cell while the whole strip is shifted left by digit * 7.
            g.drawImage(imgNum, currentX - value % 10 * 7, startY, Graphics.TOP | Graphics.LEFT);
            value /= 10;
            currentX -= 7;
        } while (value != 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws one source rectangle at dest with the clip narrowed to that cell and left narrowed.
     * Case 0 draws the whole image shifted so only the region shows; cases 1, 2 and 3 use the MIDP
     * drawRegion transforms mirror, mirror-rotate-180 and rotate-180; any other value draws
     * nothing.
     */
    static void drawRegionTransformed(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY, int transform, Image img) {
        g.setClip(destX, destY, width, height);
        switch (transform) {
            case 0:
                g.drawImage(img, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.clipRect(destX, destY, width, height);
                g.drawRegion(img, srcX, srcY, width, height, 2, destX, destY, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.clipRect(destX, destY, width, height);
                g.drawRegion(img, srcX, srcY, width, height, 1, destX, destY, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.clipRect(destX, destY, width, height);
                g.drawRegion(img, srcX, srcY, width, height, 3, destX, destY, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    static void drawFrame(Graphics g, short[] region, int x, int y, int transform, Image img) {
        drawRegionTransformed(g, region[0], region[1], region[2], region[3], x, y, transform, img);
    }

    static void drawFrameFlipped(Graphics g, short[] region, int x, int y, int transform, Image img) {
        // Swaps 0 with 1 and 2 with 3, toggling horizontal mirroring; a transform outside 0..3
        // throws ArrayIndexOutOfBoundsException.
        byte[] transformMap = new byte[]{1, 0, 3, 2};
        drawRegionTransformed(g, region[0], region[1], region[2], region[3], x, y, transformMap[transform], img);
    }
}
