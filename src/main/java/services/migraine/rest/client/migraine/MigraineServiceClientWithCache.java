/*
 * Contract for reading program info, either every entry or those for one program id.
 */
package services.migraine.rest.client.migraine;

import services.jsoncards.ProgramInfo;

import java.util.List;

public interface MigraineServiceClientWithCache {

    public List<ProgramInfo> getAllProgramInfo();
    public List<ProgramInfo> getProgramInfoByProgramId(int programId);
}
