package de.telralia;

/**
 * Observable, das jede Benachrichtigung an alle Observer weitergibt, ohne dass
 * vorher setChanged aufgerufen werden muss.
 */
@SuppressWarnings("deprecation")
public class Observable extends java.util.Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
