/*
 * Stand-in for the IDE's adapter: the IDE is the host program and cannot be had here. This plain
 * replacement holds the current IDE so that the symbol manager can run without it.
 */
package com.ti.dvt.ideadapter;

/**
 * Gives the IDE that the symbol manager follows.
 */
public class IDEAdapterManager
{
    private static IDE m_currentIDE = null;

    /**
     * Returns the current IDE
     * @return the current IDE; null if none is set
     */
    public static IDE getCurrentIDE()
    {
        return m_currentIDE;
    }

    /**
     * Sets the current IDE, as the host does when it starts or stops
     * @param ide The IDE; null for none
     */
    public static void setCurrentIDE( IDE ide )
    {
        m_currentIDE = ide;
    }
}
