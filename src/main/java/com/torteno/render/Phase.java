package com.torteno.render;

/** Mutually exclusive rendering pipeline phases. */
enum Phase
    {
    /**
     * inGame and showsDialog are never both true. Dialog phases are not in-game, and ENDS is the
     * only phase with neither flag.
     */
    WARN(false, true),
    PICK(false, true),
    WAIT(false, true),
    INFO(false, true),
    INIT(false, true),
    /**
     * NONE through SHOW are the only in-game phases, and none of them shows a dialog.
     */
    NONE(true, false),
    VIEW(true, false),
    MOVE(true, false),
    MOVE_PATROL(true, false),
    SHOW(true, false),
    MENU(false, true),
    ENDS(false, false),
    DONE(false, true),
    REDO(false, true),
    QUIT(false, true),
    LOAD(false, true),
    EXIT(false, true);

    /** Whether or not we are in a live game (versus menu/dialog overlay). */
    private boolean inGame;
    /** Whether or not we are showing a dialog popup. */
    private boolean showsDialog;


    /**
     * Creates a new rendering pipeline phase.
     * 
     * @param inGame whether or not we are in a live game (versus menu/dialog)
     * @param showsDialog whether or not we are showing a dialog popup
     */
    private Phase(final boolean inGame, final boolean showsDialog)
        {
        this.inGame = inGame;
        this.showsDialog = showsDialog;
        }


    public boolean getInGame()
        {
        return inGame;
        }


    public boolean getShowsDialog()
        {
        return showsDialog;
        }

    }
