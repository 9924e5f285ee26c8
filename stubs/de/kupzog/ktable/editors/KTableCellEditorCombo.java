/*
 * Stand-in for KTable's combo editor (de.kupzog.ktable.editors), which no registry serves. This
 * plug-in only extends it, and no model hands it out.
 */
package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTableCellEditor;

public abstract class KTableCellEditorCombo extends KTableCellEditor {
}
