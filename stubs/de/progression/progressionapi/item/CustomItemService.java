// Stand-in (stubs/) for the ProgressionAPI's CustomItemService: the type only; a plug-in of that API registers one.
package de.progression.progressionapi.item;

public interface CustomItemService {
}
