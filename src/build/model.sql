-- AppConfig/model.db: the empty database that every task folder gets as data.db
-- (SDKTaskDataDBHelper and the *Manage classes of com.pritalio.io.data).

CREATE TABLE DAT_OBJECTS (
    PK_ID               VARCHAR PRIMARY KEY NOT NULL,
    F_NAME              VARCHAR,
    F_GEOMETRY          VARCHAR,            -- WKT
    F_GEOMETRY_TYPE     INTEGER,            -- 1 point, 3 line, 5 polygon
    F_CENTER_LON        DOUBLE,
    F_CENTER_LAT        DOUBLE,
    F_CENTER_ALTITUDE   DOUBLE,
    F_IS_FINISH         INTEGER DEFAULT 0,  -- 0 none, 1 editing, 2 done
    F_IS_NEW            INTEGER DEFAULT 1,  -- 0 came from the server
    F_IS_DELETED        INTEGER DEFAULT 0,
    F_TIME              VARCHAR,
    F_PERIOD            VARCHAR,
    F_TEMPERATURE       VARCHAR,
    Soil_QR_Time        VARCHAR,
    Agriculture_QR_Time VARCHAR
);

-- One column per DIC_ATTRIBUTE_FIELDS.F_NAME is added when a task's fields are downloaded.
CREATE TABLE DAT_ATTRIBUTES (
    FK_OBJECT VARCHAR NOT NULL,
    F_INDEX   INTEGER                       -- 1-based record number of the object
);

CREATE TABLE DIC_ATTRIBUTE_FIELDS (
    PK_ID             VARCHAR PRIMARY KEY NOT NULL,
    F_NAME            VARCHAR,
    F_CAPTION         VARCHAR,
    F_EDIT_TYPE       INTEGER DEFAULT 0,
    F_DIC             VARCHAR,
    F_ORDER           INTEGER,
    F_ISHEADER        INTEGER DEFAULT 0,
    F_ISENABLE        INTEGER DEFAULT 1,
    F_ALLOWNULL       INTEGER DEFAULT 0,    -- 1: a value is required
    F_PREVIOUS_LINK   VARCHAR,
    F_NEXT_LINK       VARCHAR,
    F_DESC            VARCHAR,
    F_ISEDITABLE      INTEGER DEFAULT 1,
    F_REGEX           VARCHAR,
    F_REGEX_MESSAGE   VARCHAR,
    F_WIDTH           INTEGER DEFAULT 300,  -- column width in px in the attribute tables
    F_VISIUAL_TYPE_ID VARCHAR,
    abdVisualTypeId   VARCHAR
);

CREATE TABLE DIC_INPUT_TYPE (
    PK_ID       INTEGER PRIMARY KEY,
    F_NAME      VARCHAR,
    F_IS_ENABLE VARCHAR
);

CREATE TABLE DIC_OPERATION_TYPE (
    PK_ID  INTEGER PRIMARY KEY,
    F_NAME VARCHAR
);
-- the codes of LogManage
INSERT INTO DIC_OPERATION_TYPE VALUES (1, '轨迹');
INSERT INTO DIC_OPERATION_TYPE VALUES (2, '新增');
INSERT INTO DIC_OPERATION_TYPE VALUES (4, '修改');
INSERT INTO DIC_OPERATION_TYPE VALUES (31, '删除');
INSERT INTO DIC_OPERATION_TYPE VALUES (32, '删除新增');

CREATE TABLE DAT_PHOTOS (
    PK_ID     VARCHAR PRIMARY KEY NOT NULL,
    PK_NAME   VARCHAR,
    F_PATH    VARCHAR,
    FK_OBJECT VARCHAR,
    F_TIME    VARCHAR,
    F_LON     VARCHAR,
    F_LAT     VARCHAR,
    F_TAG     VARCHAR,                      -- watermark lines, comma separated
    F_DEVICE  INTEGER,
    F_EXTENT  VARCHAR
);

CREATE TABLE DAT_LOG (
    PK_ID        INTEGER PRIMARY KEY AUTOINCREMENT,
    F_LON        DOUBLE,
    F_LAT        DOUBLE,
    FK_OPERATION INTEGER,
    FK_OBJECT    VARCHAR,
    F_DEVICE     INTEGER,
    F_TIME       VARCHAR DEFAULT (datetime('now', 'localtime'))
);

CREATE TABLE DAT_RECORD_LOG (
    VIDEO_ID VARCHAR,
    F_INFO   VARCHAR,
    VAU_SN   VARCHAR,
    F_TIME   VARCHAR
);

CREATE TABLE DAT_LAYERS (
    PK_ID   VARCHAR PRIMARY KEY NOT NULL,
    F_NAME  VARCHAR,
    FK_TYPE INTEGER,                        -- 1/3/5 vector, 9 raster
    F_PATH  VARCHAR,
    F_STYLE VARCHAR,
    F_ORDER INTEGER
);

CREATE TABLE DAT_MAP (
    PK_ID      VARCHAR PRIMARY KEY NOT NULL,
    F_NAME     VARCHAR,
    F_PATH     VARCHAR,
    F_MAP_TYPE VARCHAR,
    F_CAPTION  VARCHAR,
    F_ENABLE   VARCHAR
);

CREATE TABLE DAT_DIC (
    ID         VARCHAR,
    PID        VARCHAR,                     -- -1: root
    NAME       VARCHAR,
    TABLE_NAME VARCHAR
);

CREATE VIEW VW_OBJECTS AS
SELECT DAT_OBJECTS.*,
       coalesce(photo_table.F_PHOTONUM, 0) AS F_PHOTONUM,
       coalesce(attr_table.F_ATTR_NUM, 0) AS F_ATTR_NUM
  FROM DAT_OBJECTS
       LEFT JOIN (SELECT FK_OBJECT, count(*) AS F_PHOTONUM FROM DAT_PHOTOS GROUP BY FK_OBJECT) AS photo_table
              ON photo_table.FK_OBJECT = DAT_OBJECTS.PK_ID
       LEFT JOIN (SELECT FK_OBJECT, count(*) AS F_ATTR_NUM FROM DAT_ATTRIBUTES GROUP BY FK_OBJECT) AS attr_table
              ON attr_table.FK_OBJECT = DAT_OBJECTS.PK_ID;

CREATE VIEW VW_PHOTOS AS
SELECT * FROM DAT_PHOTOS;
