// Stand-in for Paper's ResolvableProfile: a player profile given by its properties.
package io.papermc.paper.datacomponent.item;

import java.util.ArrayList;
import java.util.List;

import com.destroystokyo.paper.profile.ProfileProperty;

/**
 * Holds only properties, unlike Paper's, which also carries a name and UUID.
 */
public record ResolvableProfile(List<ProfileProperty> properties) {
    public static Builder resolvableProfile() { return new Builder(); }

    public static final class Builder {
        private final List<ProfileProperty> properties = new ArrayList<>();

        public Builder addProperty(ProfileProperty property) {
            properties.add(property);
            return this;
        }

        public ResolvableProfile build() { return new ResolvableProfile(List.copyOf(properties)); }
    }
}
