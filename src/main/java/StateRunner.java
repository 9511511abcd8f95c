/**
 * Background loader: run with state 4 loads actor, enemy, map, effect, NPC and status-bar data for
 * GameCanvas.stage in that order. Other states load nothing. running is cleared when run finishes,
 * and also on any exception, whose stack trace is printed.
 */
public final class StateRunner implements Runnable
{
    public final void run()
    {
        try{
            switch(state){
            case 4:
                Actor.loadData();
                Enemy.loadEnemyInfo(GameCanvas.stage);
                Renderer.loadMap(GameCanvas.stage);
                Actor.loadImages();
                Effect.loadData();
                Npc.loadImages();
                GameCanvas.loadStatebar();
                break;
            }
            running = false;
            return;
        } catch(Exception exception){
            exception.printStackTrace();
            running = false;
        }
        return;
    }
    public static boolean running=false;
    public static int state;
}
