/*
 * Mutes or unmutes one username: execute first updates the stored muted list through MutedDao,
 * then notifies the table, and the flag picks which of the two call pairs runs.
 */
package com.quataren.poker.util.command;

import com.quataren.poker.database.MutedDao;
import com.quataren.poker.app.TableActivity;

class MuteCommand extends Command {
    
    private String username;
    
    private boolean mute;

    public MuteCommand(String username) {
        this(username, true);
    }
    
    /**
     * Protected so a subclass can select the unmute branch.
     */
    protected MuteCommand(String username, boolean mute) {
        super(TYPE_MUTE);
        this.username = username;
        this.mute = mute;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public void execute(TableActivity table) {
        if (mute) {
            MutedDao.getInstance().mute(username);
            table.onMute(username);
        } else {
            MutedDao.getInstance().unmute(username);
            table.onUnmute(username);
        }
    }
    
}
