// Stand-in for the risk-scoring service's score report (an outside SDK). The stand-in scores no
// device, so get() reports a device not yet scored: score and cheating level -1 for both the
// common and the business score.
package org.odin;

public final class RiskScore {

    public static final int NOT_SCORED = -1;

    private RiskScore() {
    }

    public static Report get() {
        return new Report(new Score(NOT_SCORED, NOT_SCORED), new Score(NOT_SCORED, NOT_SCORED));
    }

    public static final class Report {
        private final Score common;
        private final Score biz;

        Report(Score common, Score biz) {
            this.common = common;
            this.biz = biz;
        }

        public Score getCommon() {
            return common;
        }

        public Score getBiz() {
            return biz;
        }
    }

    public static final class Score {
        private final int score;
        private final int cheatingLevel;

        Score(int score, int cheatingLevel) {
            this.score = score;
            this.cheatingLevel = cheatingLevel;
        }

        public int getScore() {
            return score;
        }

        public int getCheatingLevel() {
            return cheatingLevel;
        }
    }
}
