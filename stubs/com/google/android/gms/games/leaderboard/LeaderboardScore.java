// Stand-in for Google's leaderboard entry: one player's score.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
	final long rawScore;

	LeaderboardScore(long rawScore) {
		this.rawScore=rawScore;
	}
	public long getRawScore() {
		return rawScore;
	}
}
