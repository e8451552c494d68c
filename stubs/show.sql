-- Stand-in show server's data (ShowServer): the show database's tables and one sample show.
CREATE TABLE shows (key_id TEXT PRIMARY KEY, setup_info TEXT, custom_text1 TEXT, public_url TEXT);
CREATE TABLE cfg_detail (key_id TEXT PRIMARY KEY, show_id TEXT, type INTEGER, sub_type INTEGER, active INTEGER, title TEXT);
CREATE TABLE alerts (key_id TEXT PRIMARY KEY, show_id TEXT, type INTEGER, sub_type INTEGER, active INTEGER, title TEXT,
                     description TEXT, create_date TEXT, custom_text1 TEXT);
CREATE TABLE home_menu (key_id TEXT PRIMARY KEY, show_id TEXT, title TEXT, net_code INTEGER, updated TEXT, display_order INTEGER);
CREATE TABLE attendee_fees (key_id TEXT PRIMARY KEY, show_id TEXT, user_key TEXT, fee_id TEXT);

INSERT INTO shows VALUES ('1001', 'hide_booth_staff_list,hide_exh_email,HIDE_FORGOT_PASS_BTN', 'session_handout', '');
INSERT INTO cfg_detail VALUES ('C308', '1001', 308, 1, 1, 'sync|5');
INSERT INTO cfg_detail VALUES ('C300', '1001', 300, 1, 1, 'colours|blue');
INSERT INTO alerts VALUES ('A1', '1001', 628, 1, 1, 'welcome', 'Welcome! Floor plan: https://example.org/floor', '2026-12-01 09:00:00', NULL);
INSERT INTO alerts VALUES ('A2', '1001', 628, 1, 1, 'keynote', 'Keynote moved to Hall B', '2026-12-02 08:15:00', NULL);
INSERT INTO alerts VALUES ('A3', '1001', 628, 1, 0, 'old', 'Withdrawn alert', '2026-11-20 10:00:00', NULL);
INSERT INTO alerts VALUES ('A4', '1001', 600, 1, 1, 'survey', 'Not an alert of the centre', '2026-12-02 12:00:00', NULL);
INSERT INTO alerts VALUES ('A5', '1001', 628, 1, 1, 'vip', 'VIP lounge opens at noon', '2026-12-03 11:00:00', '''F1'',''F2''');
INSERT INTO home_menu VALUES ('M1', '1001', 'Agenda', 20, '2026-11-30 10:00:00', 1);
INSERT INTO home_menu VALUES ('M2', '1001', 'Speakers', 21, '2026-11-30 10:00:00', 2);
INSERT INTO attendee_fees VALUES ('AF1', '1001', 'U1', 'F2');
INSERT INTO attendee_fees VALUES ('AF2', '1001', 'U2', 'F9');
