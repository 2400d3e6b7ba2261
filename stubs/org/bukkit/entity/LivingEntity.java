// Stand-in (stubs/) for Bukkit's LivingEntity.
package org.bukkit.entity;

public interface LivingEntity {
}
