// Stand-in for Google's leaderboards service: no server is reached. Scores live in memory for as
// long as the signed-in client does, one best score per leaderboard id.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
	final Map<List<Object>,Long> best=new HashMap<List<Object>,Long>();

	public interface LoadPlayerScoreResult {
		Status getStatus();
		LeaderboardScore getScore();
	}
	/** Keeps the player's best score on the leaderboard. */
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		// Unlike the real service, the client need not be connected, and scores are keyed by this
		// client object, so another activity starts empty.
		best.merge(Arrays.<Object>asList(client,leaderboardId),score,Math::max);
	}
	/** Answers with status 0 and the player's score, or no score when none was submitted. */
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int collection) {
		// The span and collection arguments are ignored.
		final Long score=best.get(Arrays.<Object>asList(client,leaderboardId));
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
			public Status getStatus() {
				return new Status(0);
			}
			public LeaderboardScore getScore() {
				return score==null?null:new LeaderboardScore(score);
			}
		});
	}
	/** An Intent that names the leaderboard to show. */
	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent().putExtra("leaderboard_id",leaderboardId);
	}
}
