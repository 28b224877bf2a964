-- The separator of the CSV exports (H and I).
INSERT INTO sys_dictionary (TABLE_NAME, CODE, DESCRIPTION, V1) VALUES ('CSV_SEPARATOR', '1', 'CSV separator', ',');
