// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (the game is not available here).
package net.minecraft.world.level.block.state;

/** What every block shares: its properties. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** A block's physical settings. */
    public static class Properties {
        private boolean air;

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            this.air = true;
            return this;
        }

        public boolean isAir() {
            return air;
        }
    }
}
