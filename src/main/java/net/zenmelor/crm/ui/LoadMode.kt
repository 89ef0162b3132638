/*
 * Names the three ways a load can run; the enum carries no data of its own.
 */
package net.zenmelor.crm.ui

enum class LoadMode {
    Initial,

    Refresh,

    Quiet,
}
