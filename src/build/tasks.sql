-- AppConfig/tasks.db: the task list (TaskListDBHelper). A task downloaded by several users on
-- this device has one row per user (addOnlineTaskUser), so PK_ID is not unique.
CREATE TABLE DAT_TASKS (
    PK_ID              VARCHAR NOT NULL,
    F_NAME             VARCHAR,
    FK_TASK_TYPE       INTEGER DEFAULT 0,   -- 0 local, 1 online
    F_USER             VARCHAR,             -- NULL: local task of every user
    F_TIME_CREATE      VARCHAR,             -- yyyy-MM-dd HH:mm:ss, also the last download time
    F_TIME_UPDATE      VARCHAR,
    F_TIME_UPLOAD      VARCHAR,
    F_OBJECTS_NUM      INTEGER DEFAULT 0,
    F_EDITED_NUM       INTEGER DEFAULT 0,
    F_PHOTO_NUM        INTEGER DEFAULT 0,
    F_VerifyNotPassNum INTEGER DEFAULT 0,
    F_ToUploadNum      INTEGER DEFAULT 0,
    F_VERSION          VARCHAR,
    F_TASK_ID          VARCHAR,             -- task id on the server
    F_IS_DELETED       INTEGER DEFAULT 0,
    F_TIME_FREQUENCY   VARCHAR,
    F_YEAR             INTEGER,
    F_SAMPLE_TYPE      INTEGER DEFAULT 0    -- 0 undefined, 1 crop, 2 soil, 3 both
);
