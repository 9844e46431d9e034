package dev.ttx.api.model.customresponse;

import dev.ttx.api.model.PacJob;

import java.util.List;

/**
 * One page of jobs, as getPacJobList answers it.
 */
public class PacJobList {
    private List<PacJob> data;

    public List<PacJob> getData() {
        return data;
    }
}
