/** The ten missions (stages, tasks, briefings, rewards) and the state of the main line and side missions. */
public final class MissionManager {
    // Task kinds use the same codes as the events passed to handleTaskEvent
    static final int TALK = 0;
    /**
     * Task events arrive as one of these kind codes plus an id, and handleTaskEvent compares the
     * kind with taskKinds of the current mission.
     */
    static final int COLLECT = 1;
    static final int KILL = 2;
    /**
     * checkProgress turns frames into SURVIVE events, one for each counted second.
     */
    static final int SURVIVE = 8;

    /**
     * Stage numbers for each mission, indexed like missionStates; mission 3 has a single stage and
     * mission 9 has three.
     */
    static int[][] missionStages = {
        {1, 2}, {3, 4}, {5, 6}, {7}, {8, 9}, {10, 11}, {12, 13}, {14, 15}, {16, 17}, {18, 19, 20}
    };
    // 0 = not taken, 1 = taken, 2 = done
    static int[] missionStates = new int[10];
    // Pairs {mission, n}: Charles offers the mission again every n completed missions
    static int[] repeatMissions = {1, 2, 3, 3, 6, 4};
    static String[] missionTitles = {
        "剿灭地龙", "收集红色结晶", "剿灭岩石半兽人", "抵挡地龙大队", "寻找精灵族游侠",
        "驱散红龙", "收集白斑毒蘑", "送交白斑毒蘑", "坚守阿瑞特山顶", "剿灭黑龙"
    };
    static String[][] progressLabels = {
        {"消灭", "只地龙"}, {"收集", "个红色结晶"}, {"消灭", "只岩石半兽人"}, {"坚守", "秒"},
        {"找到", "位精灵族游侠"}, {"驱散", "只红龙"}, {"收集", "个白斑毒蘑"},
        {"找到", "位大法师亨德斯"}, {"坚守", "秒"}, {"消灭", "只黑龙"}
    };
    /**
     * Set to the gold label and the amount paid when a mission completes; closeTask sets the type
     * back to null.
     */
    static String rewardType;
    static int rewardAmount;
    /**
     * Counts matching events, or SURVIVE seconds, for currentMission only. It is not kept per
     * mission, so resetTaskProgress or refreshStates must run before another mission's events
     * start counting.
     */
    static int progress;
    static int completedMissions;

    /**
     * Indexed by mission, like taskTargets, requiredCounts and rewards, so each of these arrays
     * holds ten entries.
     */
    private static final int[] taskKinds = {KILL, COLLECT, KILL, SURVIVE, TALK, KILL, COLLECT, TALK, SURVIVE, KILL};
    // Enemy type, goods type or NPC kind; -1 = any
    private static final int[] taskTargets = {3, 3, 6, -1, 2, 9, 2, 3, -1, 12};
    /**
     * For SURVIVE missions the count is in seconds: mission 3 needs 60 seconds, which is 720
     * checkProgress frames on the final stage.
     */
    private static final int[] requiredCounts = {1, 17, 1, 60, 1, 1, 10, 1, 90, 1};
    private static final int[] rewards = {500, 600, 800, 1000, 1200, 1500, 1800, 2100, 2500, 3000};
    private static final String[] mainDialogues = {
        "1皇家卫队希望有人能剿灭遗忘森林里的地龙。\f0交给我吧！",
        "1希索公爵需要十七个红色结晶，去地龙要塞收集吧。\f0我这就出发。",
        "1深渊魔宫里盘踞着怪兽“岩石半兽人”，去剿灭它！\f0明白。",
        "1地龙大队正在进攻阿瑞特山，在援军赶来前挡住它们！\f0包在我身上。",
        "1有位精灵族游侠在毒沼地穴与族人失散了，去找到他。\f0我会找到他的。",
        "1凶残的红龙出现在遗忘森林，把它驱散！\f0好！",
        "1大法师亨德斯需要白斑毒蘑，去深渊魔宫找找吧。\f0知道了。",
        "1把白斑毒蘑送到岩石要塞的大法师亨德斯那里。\f0马上出发。",
        "1阿瑞特山顶再度陷入险境，快去抵挡怪兽！\f0走吧！",
        "1黑龙支配着魔龙宫殿，去剿灭它吧！\f0这是最后一战了。"
    };
    private static final String[] extraDialogues = {
        null, null, null, null,
        "2有人来了？\f0查尔斯派我来找你。\f2太好了，我终于能回到族人身边了。",
        null, null,
        "3还没赶来么？\f0大法师，这是您要的白斑毒蘑。\f3辛苦了，这正是我需要的。",
        null, null
    };
    private static int currentMission;
    private static int currentTask;
    /**
     * Index of the main-line mission that Charles talks about; refreshStates keeps it within 0..9,
     * so mainDialogues[mainMission] stays in range.
     */
    private static int mainMission;
    /**
     * Taken missions in the order they were added, with no duplicates; refreshStates drops any
     * that are no longer in state 1.
     */
    private static int[] activeMissions = new int[0];
    /**
     * Frames counted toward the next SURVIVE second, from 0 to 11.
     */
    private static int ticks;
    private static boolean finalStage;

    public static int getCurrentMission() {
        return currentMission;
    }

    public static void setCurrentMission(int mission) {
        currentMission = mission;
    }

    public static int getCurrentTask() {
        return currentTask;
    }

    public static void setCurrentTask(int mission) {
        currentTask = mission;
    }

    public static int getMainMission() {
        return mainMission;
    }

    public static void setMainMission(int mission) {
        mainMission = mission;
    }

    public static void setFinalStage(boolean isFinal) {
        finalStage = isFinal;
    }

    public static int getRequiredCount(int mission) {
        return requiredCounts[mission];
    }

    public static int[] getActiveMissions() {
        return activeMissions;
    }

    public static void addActiveMission(int mission) {
        // A mission that is already listed is ignored; otherwise the list is copied into an array
        // one longer, with the new mission at the end.
        for (int i = 0; i < activeMissions.length; i++) {
            if (activeMissions[i] == mission) {
                return;
            }
        }
        int[] list = new int[activeMissions.length + 1];
        System.arraycopy(activeMissions, 0, list, 0, activeMissions.length);
        list[activeMissions.length] = mission;
        activeMissions = list;
    }

    public static void activateMission(int mission, int unused) {
        missionStates[mission] = 1;
        addActiveMission(mission);
    }

    // Called on every world-map entry, before the save: a run has ended
    public static void refreshStates() {
        progress = 0;
        ticks = 0;
        // Charles must never be left on a done mission
        while (mainMission < 9 && missionStates[mainMission] == 2) {
            // For example, states {2, 2, 0, ...} with mainMission 0 stop the walk at 2; the bound
            // of 9 ends the walk on the last mission even when it is done.
            mainMission++;
        }
        // Two passes: the first counts the missions still taken, the second copies them in order
        // into an array of exactly that size, so {1, 0} with mission 0 done becomes {1}.
        int count = 0;
        for (int i = 0; i < activeMissions.length; i++) {
            if (missionStates[activeMissions[i]] == 1) {
                count++;
            }
        }
        int[] list = new int[count];
        count = 0;
        for (int i = 0; i < activeMissions.length; i++) {
            if (missionStates[activeMissions[i]] == 1) {
                list[count++] = activeMissions[i];
            }
        }
        activeMissions = list;
    }

    // The current task packed as kind << 8 | target, or -1 when no mission is being played
    public static int packedTask() {
        if (missionStates[currentMission] != 1) {
            return -1;
        }
        // Mission 1 packs as 1 << 8 | 3 = 259; for target -1 the & 0xFF gives 255, so SURVIVE
        // mission 3 packs as 8 << 8 | 255 = 2303.
        return taskKinds[currentMission] << 8 | taskTargets[currentMission] & 0xFF;
    }

    public static int kindOf(int packed) {
        // A packed -1 also gives -1 here, which matches no task kind.
        return packed >> 8;
    }

    public static int targetOf(int packed) {
        // The byte cast restores the sign: 259 gives 3, and 2303 gives 0xFF, which reads back as
        // -1, the any-target marker.
        return (byte) packed;
    }

    public final int getCompletedCount() {
        return completedMissions;
    }

    public final void resetMissionState(int mission, int state) {
        missionStates[mission] = state;
        // Also points currentTask at the same mission.
        currentTask = mission;
    }

    public final void resetTaskProgress() {
        progress = 0;
        ticks = 0;
    }

    public final void acceptCurrentMission() {
        missionStates[currentMission] = 1;
        triggerMainDialogue();
    }

    // Charles speaks about the main line, which may differ from the side mission played last
    public final void triggerMainDialogue() {
        GameCanvas.showDialog(1, mainDialogues[mainMission]);
    }

    public final void triggerExtraDialogue() {
        // Falls back to Charles' main text for the current mission; the leading digit of the
        // chosen text is passed as the speaker code, so '2' gives 2.
        String text = extraDialogues[currentMission];
        if (text == null) {
            text = mainDialogues[currentMission];
        }
        GameCanvas.showDialog(text.charAt(0) - '0', text);
    }

    // Npc calls this every frame near the NPC, so a done mission must ignore it
    public final void handleTaskEvent(int kind, int id) {
        int m = currentMission;
        // The event is ignored unless the mission is taken, the kind matches, and either the
        // target matches or the task takes any target (-1). Once the mission is done, state 2
        // turns later events into no-ops, so the reward is paid once.
        if (missionStates[m] != 1 || kind != taskKinds[m]
                || (taskTargets[m] != -1 && taskTargets[m] != id)) {
            return;
        }
        // For example, mission 1 completes on its 17th matching event and adds 600 gold to the
        // player.
        if (++progress >= requiredCounts[m]) {
            missionStates[m] = 2;
            completedMissions++;
            rewardType = "金币";
            rewardAmount = rewards[m];
            GameCanvas.player.setGold(GameCanvas.player.getGold() + rewardAmount);
            GameCanvas.missionDone = true;
            GameCanvas.clearGenerators();
        }
    }

    // Called every 80 ms frame: 12 frames make one SURVIVE second, counted on the final stage only
    public final void checkProgress(int kind, int id) {
        // The && short-circuits, so ticks does not advance at all off the final stage; on it, 24
        // calls give two SURVIVE events.
        if (finalStage && ++ticks >= 12) {
            ticks = 0;
            handleTaskEvent(kind, id);
        }
    }

    public final void closeTask() {
        resetTaskProgress();
        rewardType = null;
    }

    public final void resetAll() {
        for (int i = 0; i < missionStates.length; i++) {
            missionStates[i] = 0;
        }
        currentMission = 0;
        currentTask = 0;
        mainMission = 0;
        activeMissions = new int[0];
        completedMissions = 0;
        finalStage = false;
        // closeTask also clears progress, ticks and rewardType, so a new game starts with no
        // leftover count.
        closeTask();
        GameCanvas.missionDone = false;
    }
}
