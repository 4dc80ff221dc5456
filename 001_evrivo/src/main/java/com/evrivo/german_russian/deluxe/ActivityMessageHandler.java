package com.evrivo.german_russian.deluxe;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler extends Handler {
    final Start activity;

    ActivityMessageHandler(final Start start) {
        this.activity = start;
    }

    @Override
    public final void handleMessage(final Message msg) {
        final String word = msg.getData().getString("word");
        final int position = msg.getData().getInt("position");

        switch (msg.what) {
            case 1: {
                activity.refreshClientWord();
                activity.saveState();
                break;
            }

            case 3: {
                activity.refreshAdapter();
                break;
            }

            case 4: {
                if (!activity.trainerDisabled)
                    activity.addWordToTrainer(word);
                break;
            }

            case 5: {
                activity.startSearchByWord(word);
                break;
            }

            case 6: {
                activity.refreshLatestWords();
                break;
            }

            case 8: {
                activity.clearSearch();
                break;
            }

            case 9: {
                activity.startSearchByNumber(position);
                break;
            }

            case 10: {
                final WordItem w = (WordItem) activity.getAdapter().getItem(position);
                Utils.openTranslation(activity, w);
                break;
            }

            default:
                super.handleMessage(msg);
        }
    }
}
