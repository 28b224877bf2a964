/*
 * Contract for a report processor that runs one import task, given its id.
 */
package com.syviren.fie.service;

public interface IProcess {
        void execute(final String id) throws Exception;
    }
