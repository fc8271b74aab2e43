import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest
{
    @Test
    public void comesThroughLogoAndSplashToTheLanguageScreen() throws Exception
    {
        Emulator.start();
        // the publisher splash follows the logo slide
        Emulator.waitFor(() -> Emulator.gameState() == 6, 15000);
        Emulator.waitFor(() -> (Boolean) Emulator.get(Emulator.game, "running"), 15000);
        assertEquals(1, Emulator.gameState());
        assertEquals(7, Emulator.menuState());
        // the loop thread ticks the menu, which restarts its one-second cycle
        Object started = Emulator.get(Emulator.game, "stateStartTime");
        // A changed start time shows the loop thread is ticking the menu; 3 seconds covers several
        // one-second cycles.
        Emulator.waitFor(() -> !Emulator.get(Emulator.game, "stateStartTime").equals(started), 3000);
    }
}
