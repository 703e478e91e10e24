/*
 * Turns text that starts with '/' into a command object and runs it on the given table, using one
 * shared instance created eagerly. The first word picks the command regardless of case and the
 * second word is the username; any further words are ignored.
 */
package com.quataren.poker.util.command;

import com.quataren.poker.app.TableActivity;

public final class CommandParser {
    
    private static final String TAG = CommandParser.class.getSimpleName();
    
    private static CommandParser instance = new CommandParser();
    
    public static CommandParser getInstance() {
        return instance;
    }

    private CommandParser() {
    }
    
    /**
     * Returns true only when a known command was built and executed. Text shorter than two
     * characters, no leading slash, an unknown name, a missing username or any exception
     * (including one from execute) all give false. For example, "/Mute player1 extra" mutes
     * "player1".
     */
    public boolean parse(String command, TableActivity table) {
        try {
            if (command == null || command.length() < 2) {
                return false;
            }
            if (command.charAt(0) != '/') {
                return false;
            }
            
            Command com = getCommand(command);
            if (com != null) {
                com.execute(table);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private Command getCommand(String command) {
        // Splits on single spaces, so two spaces in a row leave an empty token where the username
        // should be.
        String[] tokens = command.substring(1).split(" ");
        String name = tokens[0].toLowerCase();

        Command com = null;
        if ("mute".equals(name)) {
            com = parseMute(tokens);
        } else if ("unmute".equals(name)) {
            com = parseUnmute(tokens);
        }
        return com;
    }
    
    private MuteCommand parseMute(String[] tokens) {
        if (tokens.length < 2) {
            return null;
        }
        
        String username = tokens[1];
        return new MuteCommand(username);
    }
    
    private UnmuteCommand parseUnmute(String[] tokens) {
        if (tokens.length < 2) {
            return null;
        }
        
        String username = tokens[1];
        return new UnmuteCommand(username);
    }
    
}
