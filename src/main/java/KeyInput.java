import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class KeyInput
{
    public KeyInput(GameCanvas canvas1)
    {
    	menuIndex=-1;
    	inputMode=false;
        keyLabels = (new String[] {
            "4357", "636", "377", "53835", "25663", "66639", "288225", "5433"
        });
        input = "";
        canvas = canvas1;
        buffer = new StringBuffer();
    }

    public final void handleKey(int key)
    {
        if(key == 42){//"*"
            input = "";
            clearBuffer();
            inputMode = false;
        }
        if(inputMode){
            if(key == 35){//"#"
                char cds[] = input.toCharArray();
                int value = 0;
                for(int i = 0; i < cds.length; i++){
                	int number=cds[i] - 48;
                    int power = (cds.length - i) - 1;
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
                if(value < 0){
                    value = 0;
                }
                int iii=value;
                System.out.println("value="+iii);
                switch(menuIndex){
                default:
                    break;
                case 3: // '\003'
                    MissionManager.setMinorMission(iii);
                    for(int i = 0; i < MissionManager.missionStates.length; i++)
                        if(i < iii){
                            MissionManager.missionStates[i] = 2;
                        }else{
                            MissionManager.missionStates[i] = 0;
                        }

                    break;

                case 4: // '\004'
                    GameCanvas.player.setMaxHealth(iii);
                    GameCanvas.player.setHealth(iii);
                    break;

                case 5: // '\005'
                	GameCanvas.player.setGold(iii);
                    break;

                case 6: // '\006'
                	GameCanvas.player.setAttackBonus(iii+300);
                    break;

                case 7: // '\007'
                	GameCanvas.lives = iii;
                    break;
                }
                input = "";
                clearBuffer();
                inputMode = false;
            } else {
                buffer.append((char)key);
                if(buffer.length() > 15)
                    clearBuffer();
                input = buffer.toString();
            }
        } else {
            handleDigit(key);
        }
    }

    private void handleDigit(int i)
    {
        buffer.append((char)i);
        if(buffer.length() > 15)
            clearBuffer();
        if(i == 35){
            if(buffer.length() > 0 && buffer.charAt(0) == '*'){
                input = buffer.toString().substring(1, buffer.length() - 1);
                for(int j = 0; j < keyLabels.length; j++){
                	String s=keyLabels[j];
                    if(input.equals(s)){
                        inputMode = true;
                        menuIndex = j;
                        input = "\u8f93\u5165\u6570\u5b57\u6216\u6309#\u952e";
                        clearBuffer();
                        return;
                    }
                }

            }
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
        switch(menuIndex){
        case 0:
            g.setColor(0);
            g.fillRect(3, 3, ((Displayable) canvas).getWidth() - 6, ((Displayable) canvas).getHeight() - 6);
            g.setColor(0xfff000);
            g.drawString("\u529f\u80fd\u952e\u5217\u8868", ((Displayable) canvas).getWidth() >> 1, 20, 17);
            for(int i = 0; i < keyLabels.length; i++)
                g.drawString(keyLabels[i], 6, 30 + i * 20, 20);

            break;

        case 1: // '\001'
            g.setColor(0xfff000);
            g.drawString((new StringBuffer()).append("totalMemory:").append(Runtime.getRuntime().totalMemory()).toString(), 5, ((Displayable) canvas).getHeight() >> 1, 20);
            g.drawString((new StringBuffer()).append("freeMemory").append(Runtime.getRuntime().freeMemory()).toString(), 5, (((Displayable) canvas).getHeight() >> 1) + 20, 20);
            System.gc();
            break;

        }
        if(inputMode){
            stringbuffer = new StringBuffer();
            stringbuffer.append("[").append(keyLabels[menuIndex]).append("] ").append(input);
            g.setClip(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 0, ((Displayable) canvas).getWidth(), 20);
            g.setColor(0);
            g.fillRect(1, 1, ((Displayable) canvas).getWidth() - 2, 18);
            g.setColor(0xfff000);
            g.drawString(stringbuffer.toString(), 5, 5, 20);
        }
    }
    
    private final String keyLabels[];
    private String input;
    private int menuIndex;
    private StringBuffer buffer;
    private static GameCanvas canvas;
    private boolean inputMode;
}
