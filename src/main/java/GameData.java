/**
 * The game's texts, the settings of its stages and the waves of each stage.
 */
public final class GameData
{
    /**
     * Stages count from 1: mapFor subtracts 1, so themeIndex 1 to 3 picks maps 0 to 2.
     */
    static final int stageCount = 3;
    static final int startStage = 1;
    /**
     * One row per stage: {1 if layer 2 is a foreground, y0, step0, y1, step1, y2, step2}.
     */
    static final int[][] stageData = {
        {0, 0, 0, 60, 1, 108, 3},
        {0, 0, 0, 70, 1, 110, 4},
        {1, 0, 0, 50, 2, 112, 4}
    };
    /**
     * One entry per stage. Wave row 0 is {start delay}; each later row is a spawn group of {enemy
     * kind, count, height in px, optional first delay in tens of updates}. The last wave of each
     * stage is its boss.
     */
    private static final byte[][][][] maps = {
        {
            {{30}, {0, 4, 30}, {2, 3, 80, 3}},
            {{20}, {1, 4, 50}, {6, 3, 100, 2}},
            {{20}, {7, 1, 30}}
        },
        {
            {{30}, {2, 4, 40}, {3, 3, 90, 2}},
            {{20}, {4, 3, 60}, {6, 4, 25, 3}},
            {{20}, {8, 1, 40}}
        },
        {
            {{30}, {5, 4, 50}, {1, 3, 95, 2}},
            {{20}, {4, 3, 30}, {3, 3, 80, 2}, {6, 3, 60, 4}},
            {{20}, {9, 1, 90}}
        }
    };
    /**
     * A newline inside a text starts a new line in paintText.
     */
    private static final String[] texts = {
        "开始游戏",
        "继续游戏",
        "排行榜",
        "游戏帮助",
        "退出游戏",
        "是否开启声音?",
        "是",
        "否",
        "外星舰队入侵地球,\n你驾驶最后一架战机,\n穿过三道防线,\n击败敌方首领,\n保卫家园!",
        "按住5或确认键上升,\n松开则下降,\n战机自动射击。\n能量满后按6键\n发动冲刺攻击。\n左软键退出,\n右软键暂停。",
        "请输入名字",
        "按任意键继续"
    };
    static boolean stageCleared;
    static int stageTimer;

    static String getText(int index)
    {
        // No bounds check. The screens use 0 to 4 as menu entries, 5 to 7 for the sound question
        // and its two soft-key answers, 8 and 9 for story and help, 10 and 11 for the name and key
        // prompts.
        return texts[index];
    }

    static byte[][][] mapFor(int themeIndex)
    {
        // themeIndex 0, which marks no game going on, would index -1 and throw
        // ArrayIndexOutOfBoundsException.
        return maps[themeIndex - 1];
    }
}
