/*
 * Dispatches messages posted for the Start activity by their what code, calling the matching
 * activity method on this handler's thread. Each message may carry a "word" string and a
 * "position" int in its data bundle; which one matters depends on the code. Codes 1, 3, 4, 5, 6,
 * 8, 9 and 10 are handled, and any other code goes to Handler's default handling.
 */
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
        // getData never returns null, so a message sent without extras reads a null word and a
        // position of 0.
        final String word = msg.getData().getString("word");
        final int position = msg.getData().getInt("position");

        switch (msg.what) {
            case 1: {
                activity.initView(false);
                activity.saveState();
                break;
            }

            case 3: {
                activity.refreshAdapter();
                break;
            }

            case 4: {
                // While the activity is still loading, the selection request is dropped rather
                // than deferred.
                if (!activity.isLoading)
                    activity.selectWord(word);
                break;
            }

            case 5: {
                activity.lookupWord(word);
                break;
            }

            case 6: {
                activity.reloadDictionary(true, true);
                break;
            }

            case 8: {
                activity.clearSearch();
                break;
            }

            case 9: {
                activity.showSelectedItem(position);
                break;
            }

            case 10: {
                // The position indexes the activity's current adapter, and the item found there is
                // cast to WordItem before its translation is opened.
                final WordItem w = (WordItem) activity.getAdapter().getItem(position);
                Utils.openTranslation(activity, w);
                break;
            }

            default:
                super.handleMessage(msg);
        }
    }
}
