/*
 * Implements the program-info contract over a MigraineServiceRestAPI proxy and unwraps each
 * ApiResult through RestAPIUtils. The class keeps no cache of its own; caching depends on how the
 * proxy was built.
 */
package services.migraine.rest.client.migraine;

import services.jsoncards.ProgramInfo;

import java.util.List;

import services.migraine.rest.client.RestAPIUtils;

public class MigraineServiceClientWithCacheImpl implements MigraineServiceClientWithCache {

    private final MigraineServiceRestAPI service;

    public MigraineServiceClientWithCacheImpl(MigraineServiceRestAPI service) {
        this.service = service;
    }

    @Override
    public List<ProgramInfo> getAllProgramInfo() {
        return RestAPIUtils.unwrap(service.getAllProgramInfo());
    }

    @Override
    public List<ProgramInfo> getProgramInfoByProgramId(int programId) {
        // Passes the id to the proxy's getProgramInfoById; the result is still a list for a single
        // id.
        return RestAPIUtils.unwrap(service.getProgramInfoById(programId));
    }
}
