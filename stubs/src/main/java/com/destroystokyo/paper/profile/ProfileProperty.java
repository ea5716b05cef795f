// Stand-in for Paper's ProfileProperty: a property of a player profile, such as a skin's textures.
package com.destroystokyo.paper.profile;

public record ProfileProperty(String name, String value, String signature) {}
