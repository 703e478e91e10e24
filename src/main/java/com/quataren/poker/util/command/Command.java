/*
 * Abstract base for slash commands; each subclass passes a type code to the constructor and
 * implements execute against a table.
 */
package com.quataren.poker.util.command;

import com.quataren.poker.app.TableActivity;

abstract class Command {
    
    public static final int TYPE_MUTE = 1;
    
    public static final int TYPE_UNMUTE = 2;
    
    private int type;

    public Command(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
    
    public abstract void execute(TableActivity table);
    
}
