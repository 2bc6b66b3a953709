package pe.kr.junyoung.alarm.db;

/**
 * AlarmListFragment의 필드 타입으로만 쓰인다. 아무 멤버도 호출되지 않는다.
 */
public class AlarmCursorLoader {
}
