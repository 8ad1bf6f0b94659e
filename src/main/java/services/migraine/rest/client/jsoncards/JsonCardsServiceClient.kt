/*
 * Non-suspending contract that returns program details as plain lists, either for all programs or
 * for one id.
 */
package services.migraine.rest.client.jsoncards

import services.jsoncards.ProgramInfo

interface JsonCardsServiceClient
{
    fun getAllProgramInfo(): List<ProgramInfo>
    fun getProgramInfoByProgramId(programId: Int): List<ProgramInfo>
}
