/*
 * Base for formatters over a shared block container: subclasses implement format, and finish
 * afterwards clears the container when one was given.
 */
package com.evrivo.german_russian.deluxe.translation.formatter;

import com.evrivo.german_russian.deluxe.translation.BlockContainer;

public abstract class BaseFormatter implements IFormatter {
	protected BlockContainer container;

    public BaseFormatter(BlockContainer container) {
        this.container = container;
    }

    public abstract void format();

    public void finish() {
        if (container != null) {
            container.clear();
        }
    }
   
}
