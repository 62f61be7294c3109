/*
 * Stand-in for the IDE's adapter: the IDE is the host program and cannot be had here. This plain
 * replacement keeps the connection state, the CPU list and the event listeners, and lets a caller
 * drive them as the host would.
 */
package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * The IDE, with its CPUs and its events.
 */
public class IDE
{
    /**
     * IDE event listener interface
     */
    public static interface IIDEEventListener extends EventListener
    {
        /**
         * Called when the IDE raises an event
         * @param nEvent The event id
         * @param sData  The event data, such as the name of the CPU concerned
         */
        public void onIDEEvent( int nEvent, String sData );
    }

    private boolean m_bConnected = false;

    private ArrayList<IDECPU> m_aCPUs = new ArrayList<IDECPU>();

    private ArrayList<IIDEEventListener> m_aListeners = new ArrayList<IIDEEventListener>();

    /**
     * Returns TRUE if the IDE is connected
     * @return TRUE if the IDE is connected
     */
    public boolean isConnected()
    {
        return m_bConnected;
    }

    /**
     * Connects or disconnects the IDE
     * @param bConnected TRUE to connect
     */
    public void setConnected( boolean bConnected )
    {
        m_bConnected = bConnected;
    }

    /**
     * Returns the CPUs of the IDE
     * @return the CPU list
     */
    public IDECPU[] getCPUList()
    {
        return m_aCPUs.toArray(new IDECPU[0]);
    }

    /**
     * Adds a CPU to the IDE
     * @param cpu The CPU
     */
    public void addCPU( IDECPU cpu )
    {
        m_aCPUs.add(cpu);
    }

    /**
     * Removes a CPU from the IDE
     * @param cpu The CPU
     */
    public void removeCPU( IDECPU cpu )
    {
        m_aCPUs.remove(cpu);
    }

    /**
     * Adds an event listener
     * @param listener The listener
     */
    public void addEventListener( IIDEEventListener listener )
    {
        m_aListeners.add(listener);
    }

    /**
     * Removes an event listener
     * @param listener The listener
     */
    public void removeEventListener( IIDEEventListener listener )
    {
        m_aListeners.remove(listener);
    }

    /**
     * Tells every listener of an event. A copy of the list is walked, since a listener may remove
     * itself while it is told.
     * @param nEvent The event id
     * @param sData  The event data
     */
    public void fireEvent( int nEvent, String sData )
    {
        for (IIDEEventListener listener : new ArrayList<IIDEEventListener>(m_aListeners))
        {
            listener.onIDEEvent(nEvent, sData);
        }
    }
}
