/*
 * Reads hidden key sequences on the game canvas. Outside input mode, keys collect in a buffer, and
 * a sequence starting with * and ending with # is matched against codes, which sets codeIndex and
 * starts input mode. In input mode, digits collect until # turns them into a number that is
 * applied according to codeIndex: mission progress, health, gold, attack bonus or lives. paint
 * draws the code list or memory figures for indexes 0 and 1, plus an input bar while in input
 * mode. codeIndex is never cleared, so those panels stay after input mode ends.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeyInput
{
    public KeyInput(GameCanvas gameCanvas)
    {
    	codeIndex=-1;
    	inputMode=false;
        codes = (new String[] {
            "4357", "636", "377", "53835", "25663", "66639", "288225", "5433"
        });
        input = "";
        canvas = gameCanvas;
        buffer = new StringBuffer();
    }

    public final void handleKey(int key)
    {
        // After the reset, inputMode is false, so the same * also reaches handleCodeKey and
        // becomes the first buffered character that the prefix check needs.
        if(key == Canvas.KEY_STAR){
            input = "";
            clearBuffer();
            inputMode = false;
        }
        if(inputMode){
            if(key == Canvas.KEY_POUND){
                // Parses base 10 by hand: "123" gives 1*100 + 2*10 + 3*1 = 123, with each
                // character's value taken as its offset from '0'.
                char digits[] = input.toCharArray();
                int value = 0;
                for(int i = 0; i < digits.length; i++){
                	int number=digits[i] - 48;
                    // power is the count of digits to the right, and the loop turns it into 10 to
                    // that power.
                    int power = (digits.length - i) - 1;
                    if(power != 0){
                    	int temp=10;
                        for( int j = 1; j < power;j++){
                            temp = temp * 10;
                        }
                        power=temp;
                    }else{
                    	power=1;
                    }
                    value += number * power;
                }
                // Up to 15 buffered digits can overflow int, so a negative result is clamped to 0.
                if(value < 0){
                    value = 0;
                }
                System.out.println("value="+value);
                switch(codeIndex){
                default:
                    break;
                case 3:
                    MissionManager.setMainMission(value);
                    // Missions below the entered index get state 2, and all others are reset to 0.
                    for(int i = 0; i < MissionManager.missionStates.length; i++)
                        if(i < value){
                            MissionManager.missionStates[i] = 2;
                        }else{
                            MissionManager.missionStates[i] = 0;
                        }

                    break;

                case 4:
                    GameCanvas.player.setMaxHealth(value);
                    GameCanvas.player.setHealth(value);
                    break;

                case 5:
                	GameCanvas.player.setGold(value);
                    break;

                case 6:
                	// The stored bonus is always the entered value plus 300.
                	GameCanvas.player.setAttackBonus(value+300);
                    break;

                case 7:
                	GameCanvas.lives = value;
                    break;
                }
                input = "";
                clearBuffer();
                inputMode = false;
            } else {
                buffer.append((char)key);
                // More than 15 characters wipes the buffer, so the displayed input restarts from
                // empty.
                if(buffer.length() > 15)
                    clearBuffer();
                input = buffer.toString();
            }
        } else {
            handleCodeKey(key);
        }
    }

    private void handleCodeKey(int key)
    {
        buffer.append((char)key);
        if(buffer.length() > 15)
            clearBuffer();
        if(key == Canvas.KEY_POUND){
            if(buffer.length() > 0 && buffer.charAt(0) == '*'){
                // Drops the leading * and trailing #, so "*636#" becomes "636" and matches index
                // 1.
                input = buffer.toString().substring(1, buffer.length() - 1);
                for(int j = 0; j < codes.length; j++){
                    if(input.equals(codes[j])){
                        inputMode = true;
                        codeIndex = j;
                        // This prompt replaces the input text until the first digit is typed.
                        input = "\u8f93\u5165\u6570\u5b57\u6216\u6309#\u952e";
                        clearBuffer();
                        return;
                    }
                }

            }
            // Any # that did not start a matching code clears the pending sequence.
            input = "";
            clearBuffer();
        }
    }

    private void clearBuffer()
    {
        buffer.delete(0, buffer.length());
        buffer.ensureCapacity(0);
    }

    public final void paint(Graphics g)
    {
        StringBuffer stringbuffer;
        switch(codeIndex){
        case 0:
            g.setColor(0);
            g.fillRect(3, 3, canvas.getWidth() - 6, canvas.getHeight() - 6);
            g.setColor(0xfff000);
            g.drawString("\u529f\u80fd\u952e\u5217\u8868", canvas.getWidth() >> 1, 20, Graphics.TOP | Graphics.HCENTER);
            for(int i = 0; i < codes.length; i++)
                g.drawString(codes[i], 6, 30 + i * 20, Graphics.TOP | Graphics.LEFT);

            break;

        case 1:
            g.setColor(0xfff000);
            g.drawString((new StringBuffer()).append("totalMemory:").append(Runtime.getRuntime().totalMemory()).toString(), 5, canvas.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            g.drawString((new StringBuffer()).append("freeMemory").append(Runtime.getRuntime().freeMemory()).toString(), 5, (canvas.getHeight() >> 1) + 20, Graphics.TOP | Graphics.LEFT);
            // Requests garbage collection on every repaint while code 1 is selected.
            System.gc();
            break;

        }
        if(inputMode){
            stringbuffer = new StringBuffer();
            // The bar shows the active code in brackets, followed by the typed digits or the
            // prompt.
            stringbuffer.append("[").append(codes[codeIndex]).append("] ").append(input);
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 0, canvas.getWidth(), 20);
            g.setColor(0);
            g.fillRect(1, 1, canvas.getWidth() - 2, 18);
            g.setColor(0xfff000);
            g.drawString(stringbuffer.toString(), 5, 5, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    private final String codes[];
    private String input;
    private int codeIndex;
    private StringBuffer buffer;
    private static GameCanvas canvas;
    private boolean inputMode;
}
