/*
 * Shows the Texas hold 'em rules and hand rankings as styled text. onCreate renders one HTML
 * string into the rules TextView with the app font, then turns the plain URLs at its end into
 * tappable links and sets a 32-bit, dithered window format.
 */
package com.quataren.poker.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.WindowManager;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

/**
 * Holds no state beyond the rules view; all work happens once in onCreate.
 */
public class RulesActivity extends Activity {
	
	private TextView mRulesView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a TextView with id rules, which the next lookup casts without a
        // null check.
        setContentView(R.layout.rules_activity);
        
        mRulesView = (TextView) findViewById(R.id.rules);
        // The typeface applies to the whole view, while the <b> and <i> tags in the string add
        // bold and italic spans on top of it.
        mRulesView.setTypeface(QuatarenPoker.font);
        // The rules are written in the HTML subset that Html.fromHtml handles: <br/>, <b>, <i>,
        // <font color> and entities such as &spades; and &nbsp;. In the side-pot example, B's 3000
        // all-in caps the main pot at 3 x 3000 = 9000. A and C each add 7000 - 3000 = 4000 more,
        // which makes a side pot of 8000 and 17000 in total.
        String rules = "<br/>Texas hold 'em is a variation of the standard card game of poker. The game consists of two cards being dealt face down to each player and then five community cards being placed by the dealer — a series of three (\"the flop\") then two additional single cards (\"the turn\" and \"the river\"), with players having the option to check, bet or fold after each deal, i.e. betting may occur prior to the flop, \"on the flop,\" \"on the turn,\" and \"on the river.\"<br/>"
        	+ "<br/>"
	    	+ "Before any cards are dealt, two players to the left of the dealer make bets which are called the \"Small Blind\" and \"Big Blind\". These forced bets must be at least matched by the other players in order to keep their hands. The big blind is twice as much as the small blind. If the big blind was 1000, then it is said that the blinds are 500 and 1000. This money is put into a place in the center of the table that is called the \"pot\".<br/>"
	    	+ "<br/>"        	
	    	+ "Each player is given two cards face down. These are called the player's \"Hole Cards\" or what the player has \"in the hole\". Once all the players have their hole cards, the betting starts. The player to the left of the Big Blind player starts the betting. The lowest amount that can be bet is the amount of the big blind. Players can bet more than the minimum. This is called \"Raising\". If a player raises, the amount he raised the bet to is the new minimum. Each player in turn may either \"Call\" (pay the current bet amount), Raise, or \"Fold\" (quit the hand). This action keeps going around the table until each player has called or folded his hand.<br/>"
	    	+ "<br/>"
	    	+ "After the first turn of betting is over, the dealer lays three cards face up on the table. This is called the \"Flop\". These three cards are \"community cards\". This means they are used by every player in the game along with the two hole cards each player has. After the flop, another turn of betting takes place. There is no starting bet in this turn (no blinds) unless a player makes a bet. Players may \"Check\" or bet nothing if no player before them in the turn has bet. If everyone checks, or if a player bets and all the others call or fold, then the round of betting is over.<br/>"   
	    	+ "<br/>"	
	    	+ "Next the dealer lays another community card face up. This card is called \"the turn\" (or 4th Street). Another series of betting comes after this. This betting is the same as after the Flop.<br/>" 
	    	+ "<br/>"	
	    	+ "Finally the dealer lays the last community card know as \"the river\" (or 5th Street). This card is again followed by a turn of betting, calling and folding by the players.<br/>"
	    	+ "<br/>"	
	    	+ "With the five community cards and their two hole cards, each player makes the best 5 card poker hand he can. The player with the best poker hand wins the round and the pot. If two or more players have the same hand, those players split the pot evenly. If one person bets and all other players have folded, the hand ends then and that player wins.<br/>"
	    	+ "<br/>"	
	    	+ "<b>Example</b><br/>"
	    	+ "<br/>"	
	    	+ "Player A bets 5000. Player B only has 3000. He goes All In. Player C Raises 2000 (puts in a total of 7000). Player A calls (puts in 2000). At this point, the main pot is worth 9000 (3000 from each player). The side pot is worth 8000 (7000 - 3000 from Players A and C)<br/>" 
	    	+ "<br/>"	
	    	+ "If player A or C wins, he wins both the main pot and the side pot (17,000) and Player B is out of the game since he is out of money. If player B wins, he wins the main pot and the side pot goes to which ever player has the best hand between players A and C.<br/>" 
	    	+ "<br/>"	
	    	+ "<b>Poker hands</b><br/>"
	    	+ "<br/>"	
	    	+ "A hand always consists of <b>five cards</b>. The best five-card combination of the available cards must be played. Any cards not included in the hand do not affect its ranking. For example, if player A holds <b><font color='#000000'>3&spades;</font> <font color='#c02222'>Q&diams;</font></b> and player B holds <b><font color='#000000'>3&clubs;</font> <font color='#000000'>A&clubs;</font></b>, and five cards <b><font color='#000000'>4&clubs;</font> <font color='#c02222'>5&diams;</font> <font color='#c02222'>6&diams;</font> <font color='#000000'>7&spades;</font> <font color='#c02222'>10&hearts;</font></b> are available to both players, the players hold equally ranking <b>3-4-5-6-7</b> straights despite the fact that the player B's ace ranks higher than the player A's queen.<br/>" 
	    	+ "<br/>"		 
	    	+ "<b>Individual cards</b> are ranked <b>A</b> (highest), <b>K, Q, J, 10, 9, 8, 7, 6, 5, 4, 3, 2</b> (lowest). Aces can appear low when part of an <b>A-2-3-4-5</b> straight or straight flush.<br/>"
	    	+ "<br/>"		
	    	+ "<b>The suits</b> of the cards are used to determine whether a hand forms a flush or straight flush.<br/>"
	    	+ "<br/>"		
	    	+ "<b>Hands</b> are ranked first by category, then by individual card ranks; even the lowest hand that qualifies in a certain category defeats all hands in all lower categories. Only between two hands in the same category are card ranks used to break ties.<br/>" 
	    	+ "<br/>"	
	    	+ "Royal flush<br><b><font color='#000000'>10&spades;</font>&nbsp;&nbsp;<font color='#000000'>J&spades;</font>&nbsp;&nbsp;<font color='#000000'>Q&spades;</font>&nbsp;&nbsp;<font color='#000000'>K&spades;</font>&nbsp;&nbsp;<font color='#000000'>A&spades;</font></b><br/>"
	    	+ "<br/>"      	
	    	+ "Straight flush<br><b><font color='#000000'>6&clubs;</font>&nbsp;&nbsp;<font color='#000000'>7&clubs;</font>&nbsp;&nbsp;<font color='#000000'>8&clubs;</font>&nbsp;&nbsp;<font color='#000000'>9&clubs;</font>&nbsp;&nbsp;<font color='#000000'>10&clubs;</font></b><br/>"
	    	+ "<br/>"       	
	    	+ "Four of a kind<br><b><font color='#c02222'>9&hearts;</font>&nbsp;&nbsp;<font color='#c02222'>9&diams;</font>&nbsp;&nbsp;<font color='#000000'>9&spades;</font>&nbsp;&nbsp;<font color='#000000'>9&clubs;</font>&nbsp;&nbsp;<font color='#c02222'>7&diams;</font></b><br/>"
	    	+ "<br/>"     	
	    	+ "Full house<br><b><font color='#c02222'>10&diams;</font>&nbsp;&nbsp;<font color='#000000'>10&clubs;</font>&nbsp;&nbsp;<font color='#c02222'>10&hearts;</font>&nbsp;&nbsp;<font color='#000000'>7&clubs;</font>&nbsp;&nbsp;<font color='#c02222'>7&diams;</font></b><br/>"
	    	+ "<br/>"     	
	    	+ "Flush<br><b><font color='#c02222'>2&diams;</font>&nbsp;&nbsp;<font color='#c02222'>4&diams;</font>&nbsp;&nbsp;<font color='#c02222'>6&diams;</font>&nbsp;&nbsp;<font color='#c02222'>9&diams;</font>&nbsp;&nbsp;<font color='#c02222'>10&diams;</font></b><br/>"
	    	+ "<br/>"       	
	    	+ "Straight<br><b><font color='#000000'>2&spades;</font>&nbsp;&nbsp;<font color='#000000'>3&clubs;</font>&nbsp;&nbsp;<font color='#c02222'>4&hearts;</font>&nbsp;&nbsp;<font color='#000000'>5&spades;</font>&nbsp;&nbsp;<font color='#c02222'>6&hearts;</font></b><br/>"
	    	+ "<br/>"     	
	    	+ "Three of a kind<br><b><font color='#c02222'>9&diams;</font>&nbsp;&nbsp;<font color='#000000'>9&spades;</font>&nbsp;&nbsp;<font color='#000000'>9&clubs;</font>&nbsp;&nbsp;<font color='#000000'>7&clubs;</font>&nbsp;&nbsp;<font color='#c02222'>A&hearts;</font></b><br/>"
	    	+ "<br/>"     	
	    	+ "Two pairs<br><b><font color='#000000'>10&clubs;</font>&nbsp;&nbsp;<font color='#c02222'>10&diams;</font>&nbsp;&nbsp;<font color='#c02222'>2&diams;</font>&nbsp;&nbsp;<font color='#000000'>2&spades;</font>&nbsp;&nbsp;<font color='#000000'>8&spades;</font></b><br/>"
	    	+ "<br/>"    	
	    	+ "One pair<br><b><font color='#000000'>5&spades;</font>&nbsp;&nbsp;<font color='#000000'>5&clubs;</font>&nbsp;&nbsp;<font color='#c02222'>9&diams;</font>&nbsp;&nbsp;<font color='#000000'>6&spades;</font>&nbsp;&nbsp;<font color='#c02222'>8&hearts;</font></b><br/>"
	    	+ "<br/>"      	
	    	+ "High card<br><b><font color='#000000'>10&clubs;</font>&nbsp;&nbsp;<font color='#c02222'>8&diams;</font>&nbsp;&nbsp;<font color='#c02222'>6&diams;</font>&nbsp;&nbsp;<font color='#c02222'>4&diams;</font>&nbsp;&nbsp;<font color='#000000'>2&spades;</font></b><br/>"
	    	+ "<br/>"	
	    	+ "<i>From Wikipedia</i><br/>" 
	    	+ "http://en.wikipedia.org/wiki/Texas_Hold_%27em <br/>" 
	    	+ "http://simple.m.wikipedia.org/wiki/Texas_hold_%27em <br/>" 
	    	+ "http://en.wikipedia.org/wiki/List_of_poker_hands <br/>";

	    // Html.fromHtml turns the markup into a Spanned: <br/> becomes a line break and each <font
	    // color> becomes a colour span, black for spades and clubs and red #c02222 for hearts and
	    // diamonds.
	    mRulesView.setText(Html.fromHtml(rules));
		// The URLs in the string are plain text, not anchors, so this call is what makes them
		// links; it must run after setText because it scans the text currently in the view.
		Linkify.addLinks(mRulesView, Linkify.WEB_URLS);

        // A 32-bit surface with dithering enabled avoids banding when the window is drawn at a
        // lower colour depth.
        getWindow().setFormat(PixelFormat.RGBA_8888);  
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);  
    }
}
