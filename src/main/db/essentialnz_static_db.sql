-- Seed of the bundled content database (assets/essentialnz_static_db.db), built by the build with sqlite3.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
