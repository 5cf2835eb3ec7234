package com.rallevex;

import static org.junit.Assert.fail;

import com.rallevex.merge.GameActivity;

import org.junit.Test;

/** Run by LaunchTest in a JVM of its own, since GameActivity.exitGame() ends the process. */
public class ExitRun extends GameTest {
    @Test
    public void exitGame() {
        launch();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("finishing after exitGame: " + activity.isFinishing())));
        GameActivity.exitGame();
        fail("exitGame returned");
    }
}
