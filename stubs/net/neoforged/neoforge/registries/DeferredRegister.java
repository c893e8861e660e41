// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister (the loader is not available here).
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Collects a mod's entries for one registry and registers them, in order, when the registry's
 * {@link RegisterEvent} is posted on the mod bus.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final List<Entry<T, ?>> entries = new ArrayList<>();
    private boolean seenEvent;

    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Supplier<? extends I> factory) {
    }

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        return register(name, id -> factory.get());
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Function<ResourceLocation, ? extends I> factory) {
        return add(name, id -> new DeferredHolder<>(DeferredHolder.keyOf(registryKey, id)), factory);
    }

    /** Adds an entry with a holder of the caller's kind (items and blocks have their own). */
    protected <I extends T, H extends DeferredHolder<T, I>> H add(String name, Function<ResourceLocation, H> holderFactory,
            Function<ResourceLocation, ? extends I> factory) {
        if (seenEvent) {
            throw new IllegalStateException("Cannot register new entries after the registration event: " + name);
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        H holder = holderFactory.apply(id);
        // This stub keeps duplicate names as separate entries, unlike NeoForge's DeferredRegister,
        // which throws on a second registration of the same name.
        entries.add(new Entry<>(holder, () -> factory.apply(id)));
        return holder;
    }

    public void register(IEventBus bus) {
        // This stub adds another listener on each call, so its entries register once per call.
        // NeoForge's DeferredRegister throws if it is registered to an event bus twice.
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        seenEvent = true;
        entries.forEach(this::registerEntry);
    }

    private <I extends T> void registerEntry(Entry<T, I> entry) {
        I value = entry.factory().get();
        event(entry.holder().getId(), value);
        entry.holder().bind(value);
    }

    @SuppressWarnings("unchecked")
    private void event(ResourceLocation id, T value) {
        Registry<T> registry = (Registry<T>) Registry.all().stream().filter(r -> r.key().equals(registryKey)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No registry " + registryKey.location()));
        registry.add(id, value);
    }

    public List<DeferredHolder<T, ? extends T>> getEntries() {
        return entries.stream().<DeferredHolder<T, ? extends T>>map(Entry::holder).toList();
    }

    public String getNamespace() {
        return namespace;
    }
}
