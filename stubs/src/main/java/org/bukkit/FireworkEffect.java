// Stand-in for the Bukkit API (no registry serves it): a firework's burst, built by its Builder.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {

    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final String description;

    private FireworkEffect(String description) {
        this.description = description;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return description;
    }

    public static final class Builder {

        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fades = new ArrayList<>();
        private Type type = Type.BALL;
        private boolean trail;
        private boolean flicker;

        public Builder withColor(Color color) {
            colors.add(color);
            return this;
        }

        public Builder withFade(Color color) {
            fades.add(color);
            return this;
        }

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        /**
         * In this stub, build succeeds with no colour added, unlike Bukkit, whose build throws an
         * IllegalStateException without any colour.
         */
        public FireworkEffect build() {
            return new FireworkEffect(type + " " + colors + " fading to " + fades
                    + (trail ? " with trail" : "") + (flicker ? " flickering" : ""));
        }
    }
}
