/*
 * The two exit outcomes the game is told of: leave the game or carry on playing.
 */
package com.oblalio.core.interfaces;

public interface ExitCallBack {
    void onExitGame();

    void onContinueGame();
}
