package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's CallbackManager: the stand-in LoginManager answers at once, so no
 * activity result is ever Facebook's.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
