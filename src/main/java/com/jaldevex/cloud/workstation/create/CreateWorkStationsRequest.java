package com.jaldevex.cloud.workstation.create;

import com.jaldevex.cloud.workstation.add.AddWorkStationsRequest;

/**
 * Workstations to create: the same call as AddWorkStationsRequest (POST workstation).
 */
public class CreateWorkStationsRequest extends AddWorkStationsRequest {
}
