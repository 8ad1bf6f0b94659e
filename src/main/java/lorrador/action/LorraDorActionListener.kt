package lorrador.action

/**
 * Receives what the user does on a report card (LorraDorAdapter passes its view holders' actions
 * on to the screen's listener).
 */
fun interface LorraDorActionListener {
    fun onAction(action: LorraDorAction)
}
