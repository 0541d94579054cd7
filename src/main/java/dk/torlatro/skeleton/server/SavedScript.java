package dk.torlatro.skeleton.server;

/**
 * One running tutorial script as the server saved it: its byte code, program counter, wait state,
 * elapsed time and territory, in the order TutorialScript.serialize writes them.
 */
public final class SavedScript {
    public int[] code;
    public int pc;
    public int waiting;
    public int waitFlags;
    public int waitParam;
    public int elapsedTime;
    public int territoryId;
}
