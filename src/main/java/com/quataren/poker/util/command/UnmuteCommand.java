/*
 * Reuses the mute command with its flag cleared, so execute unmutes.
 */
package com.quataren.poker.util.command;

final class UnmuteCommand extends MuteCommand {
    
    public UnmuteCommand(String username) {
        super(username, false);
    }
    
}
