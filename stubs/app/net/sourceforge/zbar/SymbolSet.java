/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose native library cannot load on a
 * desktop JVM. Only the members the app calls. Decoding is done by ZXing core (pure Java).
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

/** The symbols found by the last scan. */
public class SymbolSet extends AbstractCollection<Symbol> {
    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = symbols;
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
