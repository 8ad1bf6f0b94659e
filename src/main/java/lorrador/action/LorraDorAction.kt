/*
 * Actions a LorraDor prompt can emit; only Report carries data, the chosen LorraDorType.
 */
package lorrador.action

import com.garbenor.migraineapp.view.model.lorrador.LorraDorType

sealed interface LorraDorAction {
    object Dismiss : LorraDorAction
    object Acknowledge : LorraDorAction
    class Report(val reportType: LorraDorType) : LorraDorAction
    object Skip : LorraDorAction
}
