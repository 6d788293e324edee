// Stand-in for Google Play services (Play Games sign-in, games and tasks), not served here: keeps the best
// score submitted to each leaderboard and gives the leaderboard screen's intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> bestScores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        // Higher always wins here, whatever order the board sorts in; the library leaves ranking
        // to the server.
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        if (bestScores.containsKey(leaderboardId)) {
            intent.putExtra("score", bestScores.get(leaderboardId));
        }
        return new Task<>(intent, null);
    }
}
