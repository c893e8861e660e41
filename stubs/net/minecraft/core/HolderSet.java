// Stand-in for Minecraft's net.minecraft.core.HolderSet (the game is not available here).
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** A set of registry holders; {@link Named} is a tag's contents. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean contains(Holder<T> holder);

    @Override
    default java.util.Iterator<Holder<T>> iterator() {
        return stream().iterator();
    }

    /** The holders a tag names, bound when tags load. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        Named(TagKey<T> key) {
            this.key = key;
        }

        void bind(List<Holder<T>> holders) {
            this.contents = List.copyOf(holders);
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public int size() {
            return contents.size();
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.contains(holder);
        }
    }
}
