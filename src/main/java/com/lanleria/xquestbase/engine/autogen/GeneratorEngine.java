/*
 * Generates a random dungeon map into a grid of MapItem cells in which tile cells alternate with
 * the wall or door slots between them, so a room W cells wide and H cells tall spans 2W columns
 * and 2H rows of grid units. AutoGenerateLevel grows rooms and 2x2 corridor pieces outward from a
 * random start room. It keeps them apart with box tests and links each new piece to the one it
 * grew from, with a door unless both are corridors. It then runs a fixed chain of steps over the
 * shared MapItems grid: move the level to a 4-unit margin, surround rooms with walls and shaded
 * floor, fill gaps with filler, place hero starts, the exit and secret doors, spread enemies,
 * chests and traps, and trim unused rows and columns. Each step finds rooms by scanning for their
 * anchor tiles and reads what earlier steps wrote, so the order of the chain matters.
 */
package com.lanleria.xquestbase.engine.autogen;

import com.lanleria.xquestbase.domain.quest.EditorItem;
import com.lanleria.xquestbase.domain.quest.MapItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the state of one generation run: the template lists built once in the constructor, the
 * Random shared by every step, the MapItems grid and the output lists that each AutoGenerateLevel
 * call rebuilds.
 */
public class GeneratorEngine {
    private GeneratorOptions options;
    /**
     * Templates drawn uniformly by index when the start room and every new room are picked; the
     * corridor copies appended in LoadFeatures raise the chance that a draw is a corridor.
     */
    private ArrayList<EditorItem> rooms; //список прочитанных комнат разбитых ячейки
    /**
     * Order matters: the DOOR_IDX and SECRET_DOOR_IDX fields below index this list by position.
     */
    private ArrayList<EditorItem> doors; //список прочитанных дверей
    /**
     * Indices into doors that match the add order in LoadFeatures: 0 door01, 1 door02, 2
     * secretdoor01, 3 secretdoor02.
     */
    private int DOOR_IDX_V = 0;
    private int DOOR_IDX_H = 1;
    private int SECRET_DOOR_IDX_V = 2;
    private int SECRET_DOOR_IDX_H = 3;
    public static final int ROWS_COUNT = 30;
    public static final int COLS_COUNT = 30;
    /**
     * Grid indexed [row][col], sized MaxRow by MaxCol in AutoGenerateLevel and cut down at the end
     * by RemoveUnusedTiles. A room's Tile sits only at its top-left anchor cell; its other cells
     * hold no Tile, and every step recovers the room's extent from WCols and HRows.
     */
    public ArrayList<ArrayList<MapItem>> MapItems;

    /**
     * Each entry is the anchor of a room that received a hero group, one entry per group placed by
     * PlaceEntranceAndExit.
     */
    public ArrayList<MapPoint> HeroesPoints; //для генератора - !!! сюда записываются координаты с учетом смещения +4/+4
    /**
     * Set only when PlaceExitInRoom succeeds; the room scans in PlaceEnemiesAndItems compare
     * anchors against it to skip the exit room.
     */
    public MapPoint ExitPoint; //для генератора - !!! сюда записываются координаты с учетом смещения +4/+4

    private Random rnd;
    /**
     * GetEnemiesByStrength sets this to 14, the size of its list, and sets the three bounds below.
     * All four act as exclusive maxima and inclusive minima in nextInt draws, which splits the
     * list into indices 0-3, 4-6, 7-11 and 12-13.
     */
    private int enemiesIdxTotal; //индекс последнего врага в общем списке enemies
    private int enemiesIdxBest; //граница сильных врагов в списке enemies
    private int enemiesIdxGood; //граница хороших врагов в списке enemies

    private int enemiesIdxMedium; //граница средних врагов в списке enemies

    /**
     * Each placed room and corridor piece with its position and its size in cells. It serves as
     * the pool of pieces to grow from, as the set of boxes a new room must not overlap, and moves
     * with the grid in ShiftLevelTopLeft.
     */
    public ArrayList<GeneratorItem> AddedTiles; //для генератора - !!! сюда записываются координаты с учетом смещения +4/+4
    public ArrayList<GeneratorItem> AddedDoors; //для генератора - !!! сюда записываются координаты с учетом смещения +4/+4
    public ArrayList<GeneratorItem> AddedItems; //для генератора - !!! сюда записываются координаты с учетом смещения +4/+4

    /**
     * LoadFeatures reads options.CorridorsFactor, so options must be set before it runs; the
     * template lists built there are reused by every later call to AutoGenerateLevel.
     */
    public GeneratorEngine(GeneratorOptions options) {
        this.options = options;
        this.rnd = new Random();
        LoadFeatures();

    }

    /**
     * Adds 28 room templates, then corridorPieces copies of one 2x2 corridor, then the four door
     * templates. Example: CorridorsFactor 2 gives 28 + 15 = 43 entries, so a uniform draw yields a
     * corridor 15 times in 43. Any factor other than 1 or 2 keeps the default of 3 copies.
     */
    private void LoadFeatures() {
        rooms = new ArrayList<>(); //прочитанные комнаты

        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile1_01", 4, 3)); //4x3
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile1_02", 4, 3)); //4x3
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile1_03", 3, 5)); //3x5
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile1_04", 4, 5)); //4x5
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile1_05", 4, 5)); //4x5

        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile2_01", 3, 5));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile2_02", 4, 4));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile2_03", 4, 4));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile2_04", 4, 4));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile2_05", 4, 4));

        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile3_01", 4, 4));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile3_02", 2, 3));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile3_03", 2, 3));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile3_04", 4, 4));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile3_05", 4, 5));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile3_06", 3, 5));

        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile4_01", 4, 3));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile4_02", 4, 4));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile4_03", 4, 5));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile4_04", 3, 5));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile4_05", 4, 4));

        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile5_01", 6, 6)); //6x6
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile6_01", 5, 3));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile6_02", 3, 2));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile6_03", 3, 2));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile6_04", 5, 3));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile6_05", 3, 4));
        rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "tile6_06", 5, 4));

        //Количество коридорных кусков в наборе зависит от CorridorsFactor
        int corridorPieces = 3;
        if (options.CorridorsFactor == 1)
            corridorPieces = 8;
        else if (options.CorridorsFactor == 2)
            corridorPieces = 15;

        for (int i = 0; i < corridorPieces; i++) {
            rooms.add(CreateEditorItem(EditorItem.EditorItemTypes.Tile, "xcorridor", 2, 2));
        }

        doors = new ArrayList<>(); //прочитанные двери
        doors.add(CreateEditorItem(EditorItem.EditorItemTypes.Item, "door01", 1, 1));
        doors.add(CreateEditorItem(EditorItem.EditorItemTypes.Item, "door02", 1, 1));
        doors.add(CreateEditorItem(EditorItem.EditorItemTypes.Item, "secretdoor01", 1, 1));
        doors.add(CreateEditorItem(EditorItem.EditorItemTypes.Item, "secretdoor02", 1, 1));
    }

    /**
     * w and h are in cells, not grid units. Each call returns a new object, but room and door
     * templates from the lists are shared by every grid cell that uses them.
     */
    private EditorItem CreateEditorItem(EditorItem.EditorItemTypes itemType, String name, int w, int h) {
        EditorItem item = new EditorItem();
        item.ItemType = itemType;
        item.Name = name;
        item.WCols = w;
        item.HRows = h;
        return item;
    }

    //Главная функция
    public void AutoGenerateLevel(GeneratorOptions options) {
        //Создание массива MapItems размером MaxRow/MaxCol
        //Заполнение признаков разделителей
        AddedTiles = new ArrayList<>();
        // Every call starts with empty output lists and a new grid, so nothing from a previous run
        // carries over except the templates and the Random.
        AddedDoors = new ArrayList<>();
        AddedItems = new ArrayList<>();
        HeroesPoints = new ArrayList<>();

        // The grid size comes from the options given to the constructor, while the growth loop
        // below reads RoomsCount from the parameter, so the two objects are expected to agree.
        MapItems = new ArrayList<>(this.options.MaxRow);


        for (int row = 0; row < this.options.MaxRow; row++) {
            ArrayList<MapItem> newRow = new ArrayList<>();

            for (int col = 0; col < this.options.MaxCol; col++) {
                MapItem item = new MapItem();
                // Odd columns get IsHSep and odd rows IsVSep. Once the level has been shifted,
                // room anchors and floor tiles sit where row and column are both even.
                item.IsHSep = col % 2 != 0;
                item.IsVSep = row % 2 != 0;

                newRow.add(item);
            }
            MapItems.add(newRow); //Добавляем строку
        }


        // Every offset added during growth is even, so all anchors stay odd until
        // ShiftLevelTopLeft. The grid needs more than 37 rows and columns, because the start
        // anchor is written straight into MapItems.
        int col = rnd.nextInt(16) * 2 + 7; //всегда нечетное, диапазон [7..37]
        int row = rnd.nextInt(16) * 2 + 7;

        //Placing the main room ==============================
        EditorItem item = null;
        // The list always holds 28 non-corridor templates, so the redraw loop always ends.
        while (item == null || item.Name.startsWith("xcor")) //Стартовая комната не может быть коридором
            item = rooms.get(rnd.nextInt(rooms.size()));

        // The start room is written to MapItems at once, since writeToMap is true.
        AddedTiles.add(AgCreateItem(item, row, col, true));
        // The start room is not counted, so a run that reaches the target ends with RoomsCount
        // grown rooms plus the start room.
        int roomsCount = 0; //счетчик комнат
        //Placing the main room (END) =========================

        for (int attempts = 0; roomsCount < options.RoomsCount && attempts < 30; attempts++) {

            //0 - TOP 1 - BOTTOM 2 - LEFT 3 - RIGHT
            int dirIndex;
            //Выбираем произвольное помещение и направление для генерации
            GeneratorItem fromItem = AddedTiles.get(rnd.nextInt(AddedTiles.size()));
            // dirIndex maps to Directions in enum order.
            dirIndex = rnd.nextInt(4);

            Directions dir = Directions.Top;

            if (dirIndex == 1)
                dir = Directions.Bottom;
            else if (dirIndex == 2)
                dir = Directions.Left;
            else if (dirIndex == 3)
                dir = Directions.Right;
            //0 - TOP 1 - BOTTOM 2 - LEFT 3 - RIGHT

            //Выбираем произвольную комнату, при этом исключаем коридоры, если выбранный коридор уже соединен с коридором

            EditorItem newRoom = rooms.get(rnd.nextInt(rooms.size()));
            // Once a corridor piece reports a corridor connection, the piece grown from it is
            // redrawn until it is a room; this keeps ending because room templates are always in
            // the list.
            if (fromItem.item.Name.startsWith("xcor") && fromItem.HasCorridorConnection()) { //Выбранный элемент - коридор, и в нем уже есть пристроенный кусочек коридора...
                while (newRoom.Name.startsWith("xcor")) {
                    newRoom = rooms.get(rnd.nextInt(rooms.size()));
                }

            }

            // Sizes in grid units: a 4x3 template spans 8 columns and 6 rows, counting its tile
            // cells and the wall slots between them.
            int w = newRoom.WCols * 2;
            int h = newRoom.HRows * 2;


            int wallRow = 0;
            int wallCol = 0;

            // The new room touches fromItem's edge and starts on one of fromItem's cell columns
            // (or rows), so the door slot lies on the shared wall and inside both rooms. Example:
            // fromItem at row 11, col 9 with w 4, and a 3-row newRoom (h 6) on top: row 5, col 9,
            // 11, 13 or 15, door at row 10 in that column.
            if ((dir == Directions.Top)) {
                row = fromItem.row - h;
                col = fromItem.col + rnd.nextInt(fromItem.w) * 2;

                // During growth the anchors are odd, so this door slot row is even; the later odd
                // shift turns it into an odd wall row between the two rooms.
                wallRow = fromItem.row - 1;
                wallCol = col;
            } else if ((dir == Directions.Bottom)) {
                row = fromItem.row + fromItem.h * 2;
                col = fromItem.col + rnd.nextInt(fromItem.w) * 2;

                wallRow = row - 1;
                wallCol = col;
            } else if ((dir == Directions.Left)) {
                row = fromItem.row + rnd.nextInt(fromItem.h) * 2;
                col = fromItem.col - w;

                wallCol = fromItem.col - 1;
                wallRow = row;
            } else if ((dir == Directions.Right)) {
                row = fromItem.row + rnd.nextInt(fromItem.h) * 2;
                col = fromItem.col + fromItem.w * 2;

                wallCol = col - 1;
                wallRow = row;
            }

            //Проверка на выход за границы
            if (col <= 4 || row <= 4 || col + w >= this.options.MaxCol - 4 || row + h >= this.options.MaxRow - 4) {
                // Any side reaching the 4-unit margin discards the attempt. For example, with
                // MaxCol 60 a room is rejected when col + w is 56 or more.
                continue;
            }

            //Проверяем комнату на пересечение со всеми остальными помещениями
            boolean ok = true;
            // The boxes are half-open, so rooms that share an edge pass: one room ending where row
            // + h is 11 and another starting at row 11 do not overlap. fromItem is in the list
            // too, and a room beside it passes the same way.
            for (GeneratorItem placedTile : AddedTiles) {
                //AABB Intersection Test
                if (row >= placedTile.row + (placedTile.h) * 2 || (row + h) <= placedTile.row || col >= placedTile.col + (placedTile.w) * 2 || (col + w) <= placedTile.col) {
                    continue;
                } else {
                    ok = false;
                    break;
                }
            }

            if (!ok) {
                //Если комната пересеклась с другим помещением, бросаем её, счетчик попыток увеличивается,
                //счетчик обработанных комнат (roomsCount) при этом не увеличивается.
                continue;
            }

            //Если дошли до этой точки, значит мы можем добавить комнату в список подземелья,
            //обнуляем счетчик попыток и добавляем эти координаты комнаты в список AddedTiles

            GeneratorItem newTile = AgCreateItem(newRoom, row, col, !newRoom.Name.startsWith("xcor"));
            // Both ends record the link: newTile stores dir and fromItem, fromItem stores the
            // opposite direction and newTile.
            GenConnection linkToFrom = new GenConnection();
            linkToFrom.Direction = dir;
            linkToFrom.Item = fromItem;

            newTile.Connections.add(linkToFrom);

            GenConnection linkBack = new GenConnection();
            linkBack.Direction = GetOpposite(dir);
            linkBack.Item = newTile;

            fromItem.Connections.add(linkBack);
            // Corridor pieces join AddedTiles, so they block later overlaps and can be grown from.
            // Because writeToMap was false for them, they leave MapItems untouched; AutoFit later
            // builds floor around the rooms instead.
            AddedTiles.add(newTile);

            //Добавляем двери
            if (!fromItem.item.Name.startsWith("xcor") || !newRoom.Name.startsWith("xcor")) {
                // The door is written into MapItems at once. A link between two corridor pieces
                // gets no door.
                AddedDoors.add(AgCreateDoor(wallRow, wallCol));
            }


            //Увеличиваем счетчик обработанных комнат- НЕ засчитываем коридоры
            if (!newRoom.Name.startsWith("xcor"))
                roomsCount++;

            // Resetting on each success turns 30 into a limit on consecutive failures, so the loop
            // ends at RoomsCount rooms or after 30 misses in a row.
            attempts = 0;

        }


        //Теперь нужно вычислить крайний левый угол всего подземелья

        ShiftLevelTopLeft();


        //Выполняем авто подгонку проходов и заполнение тайлов
        AutoFit();

        //Вставляем точки входа игроков и выхода
        PlaceEntranceAndExit();

        //Вставляем секретные двери
        PlaceSecretDoors();

        //Расставлям врагов и вещи
        PlaceEnemiesAndItems();

        // Trimming comes last because every earlier step indexes the grid at its full size.
        RemoveUnusedTiles();

    }

    /**
     * Gives rooms with at most one door a chance of a secret door to a neighbour. The scan is
     * row-major and each secret door is written at once, so a neighbour scanned later counts that
     * door and may then have too many to qualify.
     */
    private void PlaceSecretDoors() {
        for (int rrow = 0; rrow < MapItems.size(); rrow++) {
            for (int rcol = 0; rcol < MapItems.get(rrow).size(); rcol++) {
                //Нет тайла или он коридорный
                if (MapItems.get(rrow).get(rcol).Tile == null ||
                        MapItems.get(rrow).get(rcol).Tile.Name.startsWith("tile00") || MapItems.get(rrow).get(rcol).Tile.Name.startsWith("tile_empty"))
                    continue;

                // Counts doors along every wall of the whole room, in the order Top, Bottom, Left,
                // Right.
                int[] counts = GetCountDoorsAround(rrow, rcol, MapItems.get(rrow).get(rcol).Tile.WCols, MapItems.get(rrow).get(rcol).Tile.HRows);

                //Если проходов всего 0 или 1
                if (counts[0] + counts[1] + counts[2] + counts[3] > 1)
                    continue;

                // nextInt(101) returns 0..100, and 61 of those 101 values pass the test.
                int rnd100 = rnd.nextInt(101);  //определяем 60% вероятность
                if (rnd100 <= 60) {
                    // A side qualifies when it has no door and the first cell past it, in the
                    // anchor's row or column, holds a Tile other than filler. Non-anchor room
                    // cells hold no Tile, so a neighbouring room counts only when its anchor lies
                    // there, while corridor floor tiles always count.
                    ArrayList<Directions> freeSides = new ArrayList<>();

                    //Собираем направления без дверей, за которыми есть тайл

                    if (counts[0] == 0 && !IsTileEmptyOrOutOfBounds(rrow - 2, rcol))
                        freeSides.add(Directions.Top);

                    if (counts[1] == 0 && !IsTileEmptyOrOutOfBounds(rrow + MapItems.get(rrow).get(rcol).Tile.HRows * 2, rcol))
                        freeSides.add(Directions.Bottom);

                    if (counts[2] == 0 && !IsTileEmptyOrOutOfBounds(rrow, rcol - 2))
                        freeSides.add(Directions.Left);

                    if (counts[3] == 0 && !IsTileEmptyOrOutOfBounds(rrow, rcol + MapItems.get(rrow).get(rcol).Tile.WCols * 2))
                        freeSides.add(Directions.Right);

                    if (freeSides.size() <= 0)
                        continue;

                    //Мы знаем все возможные доступные для нас проходы, выбираем теперь случайный вариант
                    Directions d = freeSides.get(rnd.nextInt(freeSides.size()));
                    // PlaceSecretDoor widens the search to the whole side, so the door can land on
                    // any cell of that side with a filled cell beyond it, not only the one tested
                    // above.
                    PlaceSecretDoor(MapItems.get(rrow).get(rcol).Tile, rrow, rcol, d);

                } //if 60%
            } //for cols
        } //for rows
    }

    /**
     * Gathers the wall slots along side d whose cell across holds a filled Tile, picks one at
     * random and writes a secret door there. At the grid edge the bounds guard leaves the list
     * empty and nothing is written.
     */
    private void PlaceSecretDoor(EditorItem tile, int rrow, int rcol, Directions d) {
        ArrayList<int[]> freeCells = new ArrayList<>(); //массив координат тайлов для возможной установки двери

        if (d == Directions.Top) { //над комнатой
            if (rrow - 2 >= 0) //проверка на выходы за границы
            {
                // Steps 2 along the room's tile columns. A 3-wide room at (6,4) checks cells
                // (4,4), (4,6) and (4,8) and would use slots (5,4), (5,6) or (5,8).
                for (int col = rcol; col < rcol + tile.WCols * 2; col += 2) {
                    if (!IsTileEmptyOrOutOfBounds(rrow - 2, col)) {
                        //Проход есть, цепляем отрезок стены
                        freeCells.add(new int[]{rrow - 1, col});
                    }
                }
            }
        } else if (d == Directions.Bottom) {
            //под комнатой
            if (rrow + tile.HRows * 2 < MapItems.size()) { //проверка на выходы за границы
                for (int col = rcol; col < rcol + tile.WCols * 2; col += 2) {
                    // trow is the first tile row below the room, and the slot is the wall row just
                    // above it.
                    int trow = rrow + tile.HRows * 2;
                    if (!IsTileEmptyOrOutOfBounds(trow, col)) {
                        //Проход есть, цепляем отрезок стены
                        freeCells.add(new int[]{trow - 1, col});
                    }
                }
            }
        } else if (d == Directions.Left) {
            //от левой вертикальной стены
            if (rcol - 2 >= 0) { //проверка на выходы за границы
                for (int row = rrow; row < rrow + tile.HRows * 2; row += 2) {
                    if (!IsTileEmptyOrOutOfBounds(row, rcol - 2)) { //проходимая точка?
                        //Проход есть, цепляем отрезок стены
                        freeCells.add(new int[]{row, rcol - 1});
                    }
                }
            }
        } else if (d == Directions.Right) {
            //от правой вертикальной стены
            if (rcol + tile.WCols * 2 < MapItems.get(rrow).size()) { //проверка на выходы за границы
                for (int row = rrow; row < rrow + tile.HRows * 2; row += 2) {
                    int tcol = rcol + tile.WCols * 2;
                    if (!IsTileEmptyOrOutOfBounds(row, tcol)) { //проходимая точка?
                        //Проход есть, цепляем отрезок стены
                        freeCells.add(new int[]{row, tcol - 1});
                    }
                }
            }
        }

        if (freeCells.size() <= 0)
            return;

        //Выбираем случайный тайл для добавления секретной двери
        int[] point = freeCells.get(rnd.nextInt(freeCells.size()));
        // The door replaces whatever Item the chosen slot holds, such as the wall AutoFit placed
        // there.
        EditorItem door = null;

        // After the shift, slots on left and right walls have odd columns and take the V door,
        // while top and bottom slots have even columns and take the H door.
        if (point[1] % 2 != 0) { //vertical
            door = doors.get(SECRET_DOOR_IDX_V); //Вертикальная дверь в комнату
        } else {
            door = doors.get(SECRET_DOOR_IDX_H); //Горизонтальная дверь в комнату
        }

        //Занесение в список
        MapItems.get(point[0]).get(point[1]).Item = door;
    }

    /**
     * Cells outside the grid, cells with no Tile and tile_empty filler count as empty; corridor
     * floor and room anchors count as filled.
     */
    private boolean IsTileEmptyOrOutOfBounds(int row, int col) {
        //Выход за границы
        if (row < 0 || row >= MapItems.size() || col < 0 || col >= MapItems.get(row).size())
            return true;

        //Нет тайла или он пустой
        if (MapItems.get(row).get(col).Tile == null || MapItems.get(row).get(col).Tile.Name.startsWith("tile_empty"))
            return true;

        return false;
    }

    /**
     * Room anchors are visited in row-major order from the top-left. visitedRoomsCount is that
     * visit index, so the difficulty quarters follow scan order.
     */
    private void PlaceEnemiesAndItems() {
        //Нужно сформировать массив уровня всех врагов отдельно, далее комнаты попеременно отдавать им более слабых или более сильных врагов

        //По умолчанию забираем верхнее кол-во слабый+средних и неопределенных монстров,
        //дальше в зависимости от настроек перемешиваем их специальными функциями с лучшими монстрами...

        ArrayList<EditorItem> enemies = GetEnemiesByStrength();
        // Counts only rooms that reach placement, so corridor tiles, filler, hero rooms and the
        // exit room do not advance the difficulty quarters.
        int visitedRoomsCount = 0;
        ArrayList<MapPoint> visitedRooms = new ArrayList<>();
        //Достаем все возможные комнаты, исключая стартовую комнату и комнату с выходом
        boolean isBossPlaced = false; //установлен ли уже босс

        // Every quarter branch below sets both values before the enemy draw reads them.
        int enemyRandMin = -1;
        int enemyRandMax = -1;
        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                //Нет тайла или он коридорный
                if (MapItems.get(row).get(col).Tile == null ||
                        MapItems.get(row).get(col).Tile.Name.startsWith("tile00") || MapItems.get(row).get(col).Tile.Name.startsWith("tile_empty"))
                    continue;

                //Стартовая комната
                if (HeroesPoints.contains(new MapPoint(row, col)))
                    continue;

                // equals returns false for a null ExitPoint, so when no exit was placed this check
                // skips nothing.
                if (new MapPoint(row, col).equals(ExitPoint))
                    continue;

                int enemiesMinCount = 0;
                int enemiesMaxCount = 0;

                int extraMinCount = 0; //мин. количество сундуков

                int trapsMaxCount = 0;


                // Size classes test both sides: 5x5 and larger, 4x4 and larger, 3x3 and larger,
                // then everything else. A 4x5 template falls in the 4x4 class because WCols 4
                // fails the 5x5 test, and the 6x6 template falls in the 5x5 class.
                if (MapItems.get(row).get(col).Tile.WCols >= 3 && MapItems.get(row).get(col).Tile.HRows >= 3) {
                    //Крупная комната
                    if (MapItems.get(row).get(col).Tile.WCols >= 4 && MapItems.get(row).get(col).Tile.HRows >= 4) {
                        enemiesMaxCount = 5;

                        if (MapItems.get(row).get(col).Tile.WCols >= 5 && MapItems.get(row).get(col).Tile.HRows >= 5) {
                            if (options.DifficultyLevel < 1) {
                                //Кол-во врагов 2...4 + Кол-во сундуков: 1
                                enemiesMinCount = 2;
                                enemiesMaxCount = 4;
                            } else if (options.DifficultyLevel < 2) {
                                //Кол-во врагов 2...5 + Кол-во сундуков: 1
                                enemiesMinCount = 2;
                                enemiesMaxCount = 5;
                            } else {
                                //Кол-во врагов 3...6 + Кол-во сундуков: 1
                                enemiesMinCount = 3;
                                enemiesMaxCount = 6;
                            }
                            extraMinCount = 1;

                            trapsMaxCount = 3;
                        } else {
                            if (options.DifficultyLevel < 2) {
                                //Кол-во врагов 1...3 + Кол-во сундуков: 0..1
                                enemiesMinCount = 1;
                                enemiesMaxCount = 3;
                            } else {
                                //Кол-во врагов 2...4 + Кол-во сундуков: 0..1
                                enemiesMinCount = 2;
                                enemiesMaxCount = 4;
                            }
                            extraMinCount = 0;

                            trapsMaxCount = 2;
                        }
                    } else {
                        if (options.DifficultyLevel < 1) {
                            //Кол-во врагов 0..2 + Кол-во сундуков: 0..1
                            enemiesMinCount = 0;
                            enemiesMaxCount = 2;
                        } else if (options.DifficultyLevel < 2) {
                            //Кол-во врагов 0...3 + Кол-во сундуков: 0..1
                            enemiesMinCount = 0;
                            enemiesMaxCount = 3;
                        } else {
                            //Кол-во врагов 1...3 + Кол-во сундуков: 0..1
                            enemiesMinCount = 1;
                            enemiesMaxCount = 3;
                        }
                        extraMinCount = 0;

                        trapsMaxCount = 1;
                    }
                } else {
                    //В маленьких комнатах 0-2 врага и возможно 1 сундук
                    if (options.DifficultyLevel < 1) {
                        //Кол-во врагов 0..1 + Кол-во сундуков: 0..1
                        enemiesMinCount = 0;
                        enemiesMaxCount = 1;
                    } else {
                        //Кол-во врагов 0..2 + Кол-во сундуков: 0..1
                        enemiesMinCount = 0;
                        enemiesMaxCount = 2;
                    }
                    extraMinCount = 0;
                    trapsMaxCount = 1;
                }

                //Установка значения из диапазона
                int enemiesCnt = enemiesMinCount + rnd.nextInt(enemiesMaxCount + 1 - enemiesMinCount);

                //Бросаем кости - кого поставить - простого+среднего или лучшего
                //Постепенно идем не только по врагам, но и по индексу, чтобы выбираемые враги были сильнее с каждой комнатой

                if (visitedRoomsCount < options.RoomsCount / 4) { //первая четверть
                    // Quarters use integer division of RoomsCount. With 10, visits 0-1 form the
                    // first quarter, 2-3 the second, 4-5 the middle band and 6 onward the last.
                    // Below 4 every bound is 0, so every room takes the last band, with the
                    // strongest draws and a chest always.
                    enemyRandMin = 0;

                    if (options.DifficultyLevel < 1) {
                        //слабый+средний
                        enemyRandMax = enemiesIdxMedium;
                    } else if (options.DifficultyLevel < 2) {
                        //слабый+средний
                        enemyRandMax = enemiesIdxMedium;
                    } else {
                        //слабый+средний + немного лучших
                        enemyRandMax = enemiesIdxGood;
                    }
                } else if (visitedRoomsCount < (options.RoomsCount / 4 * 2)) { //вторая четверть
                    if (options.DifficultyLevel < 1) {
                        //слабый+средний
                        enemyRandMin = 0;
                        enemyRandMax = enemiesIdxMedium;
                    } else if (options.DifficultyLevel < 2) {
                        enemyRandMin = 0;
                        enemyRandMax = enemiesIdxGood;
                    } else {
                        //уже появляются более лучшие экземпляры
                        enemyRandMin = 1;
                        enemyRandMax = enemiesIdxBest;
                    }
                } else //finally
                {
                    // The same bound also decides below whether the boss is forced into this room.
                    if (visitedRoomsCount >= (options.RoomsCount / 4 * 3)) { //3/4 floor
                        if (options.DifficultyLevel < 1) {
                            enemyRandMin = enemiesIdxMedium;
                            enemyRandMax = enemiesIdxBest;
                        } else if (options.DifficultyLevel < 2) {
                            enemyRandMin = enemiesIdxGood;
                            enemyRandMax = enemiesIdxTotal;
                        } else {
                            //все сильные
                            enemyRandMin = enemiesIdxGood;
                            enemyRandMax = enemiesIdxTotal;
                        }
                        //В последних комнатах всегда есть сундук
                        extraMinCount = 1;
                    } else //<3/4 floor
                    {
                        if (options.DifficultyLevel < 1) {
                            enemyRandMin = 0;
                            enemyRandMax = enemiesIdxGood;
                        } else if (options.DifficultyLevel < 2) {
                            enemyRandMin = enemiesIdxMedium;
                            enemyRandMax = enemiesIdxBest;
                        } else {
                            enemyRandMin = enemiesIdxGood;
                            enemyRandMax = enemiesIdxTotal;
                        }
                    }
                }

                // The boss is tried in every room of the last band until one placement succeeds,
                // and only when BossEnemy and its Item are set.
                boolean forceBoss = false;
                //финальная игровая комната и не было еще босса
                if (visitedRoomsCount >= (options.RoomsCount / 4 * 3)) {
                    if (isBossPlaced == false && options.BossEnemy != null && options.BossEnemy.Item != null) {
                        forceBoss = true;
                    }
                }

                //Расставляем сначала босса
                if (forceBoss) {
                    // After a failed placement isBossPlaced stays false, so the next room in the
                    // last band tries again.
                    boolean res = PlaceItemInRoom(MapItems.get(row).get(col).Tile, options.BossEnemy.Item, row, col, options.BossEnemy);
                    if (res) {
                        //Босс установлен
                        isBossPlaced = true;

                    }
                }

                for (int eidx = 0; eidx < enemiesCnt; eidx++) {
                    // enemyRandMax is exclusive: min 4 and max 12 draw indices 4..11. Every branch
                    // above keeps min below max, so nextInt never receives zero.
                    EditorItem enemy = enemies.get(enemyRandMin + rnd.nextInt(enemyRandMax - enemyRandMin));
                    PlaceItemInRoom(MapItems.get(row).get(col).Tile, enemy, row, col);
                }

                // With extraMinCount 1 this is nextInt(1), exactly one chest; with 0 it gives 0 or
                // 1. DecimalFormat "00" pads the number, giving chest01 to chest04.
                int extraCnt = extraMinCount + rnd.nextInt(2 - extraMinCount);
                for (int eidx = 0; eidx < extraCnt; eidx++) {
                    EditorItem chest = CreateEditorItem(EditorItem.EditorItemTypes.Item, "chest" + new DecimalFormat("00").format((rnd.nextInt(4) + 1)), 1, 1);
                    PlaceItemInRoom(MapItems.get(row).get(col).Tile, chest, row, col);
                }


                if (trapsMaxCount > 0) {
                    // Gives 0..trapsMaxCount traps; every size class sets at least 1. Placement
                    // results are ignored, so a full room simply gets fewer.
                    int trapCnt = rnd.nextInt(trapsMaxCount + 1);
                    for (int eidx = 0; eidx < trapCnt; eidx++) {
                        EditorItem trap = CreateEditorItem(EditorItem.EditorItemTypes.Item, "trap_dmg", 1, 1);
                        PlaceItemInRoom(MapItems.get(row).get(col).Tile, trap, row, col);
                    }
                }

                // Kept in visit order so the fallback loop below can try the last rooms first.
                visitedRooms.add(new MapPoint(row, col));
                visitedRoomsCount++;
            }
        }

        // Fewer rooms than RoomsCount may have been placed, so the last quarter may never come:
        // the boss then goes in the last room with space for it.
        for (int i = visitedRooms.size() - 1; i >= 0 && !isBossPlaced && options.BossEnemy != null && options.BossEnemy.Item != null; i--) {
            MapPoint room = visitedRooms.get(i);
            isBossPlaced = PlaceItemInRoom(MapItems.get(room.Row).get(room.Col).Tile, options.BossEnemy.Item, room.Row, room.Col, options.BossEnemy);
        }

        //Количество врагов в коридорах
        int minCnt = visitedRoomsCount / 2;
        // From visitedRoomsCount/2 to visitedRoomsCount-1: 6 rooms visited give 3..5. Fewer points
        // may come back.
        int extraCorridors = rnd.nextInt(Math.max(1, visitedRoomsCount - minCnt)) + minCnt;
        // Only tile00 floor cells free of items and doors qualify, so cells already filled in the
        // rooms above are not reused.
        ArrayList<MapPoint> points = GetRandomEmptyCorridorsPoints(extraCorridors);

        int enemyCorridorsRandMax = -1;
        if (options.DifficultyLevel < 1) {
            //слабые
            enemyCorridorsRandMax = enemiesIdxMedium;
        } else if (options.DifficultyLevel < 2) {
            //средние+хорошие
            enemyCorridorsRandMax = enemiesIdxGood;
        } else {
            enemyCorridorsRandMax = enemiesIdxBest;
        }

        for (MapPoint point : points) {
            // Draws indices 0 up to the bound minus one; for example, bound 7 picks from 0..6.
            EditorItem enemy = enemies.get(rnd.nextInt(enemyCorridorsRandMax));
            PlaceItemInRoom(MapItems.get(point.Row).get(point.Col).Tile, enemy, point.Row, point.Col);
        }


        //Сундуки в коридорах
        minCnt = visitedRoomsCount / 5;
        // Between visitedRoomsCount/5 and visitedRoomsCount/2 - 1 chests: 10 rooms give 2 +
        // nextInt(3), that is 2..4. The max(1, ...) keeps the nextInt argument positive when few
        // rooms were visited.
        points = GetRandomEmptyCorridorsPoints(minCnt + rnd.nextInt(Math.max(1, visitedRoomsCount / 2 - minCnt)));
        for (MapPoint point : points) {
            EditorItem chest = CreateEditorItem(EditorItem.EditorItemTypes.Item, "chest" + new DecimalFormat("00").format((rnd.nextInt(4) + 1)), 1, 1);
            PlaceItemInRoom(MapItems.get(point.Row).get(point.Col).Tile, chest, point.Row, point.Col);
        }

        // With 10 visited rooms this asks for 5 + nextInt(15), so 5..19 traps, before repeats and
        // a lack of free cells reduce the count.
        points = GetRandomEmptyCorridorsPoints(visitedRoomsCount / 2 + rnd.nextInt(Math.max(1, visitedRoomsCount * 2 - visitedRoomsCount / 2))); //Не меньше чем середина количества комнат для ловушек
        for (MapPoint point : points) {
            EditorItem trap = CreateEditorItem(EditorItem.EditorItemTypes.Item, "trap_dmg", 1, 1);
            PlaceItemInRoom(MapItems.get(point.Row).get(point.Col).Tile, trap, point.Row, point.Col);
        }
    }


    /**
     * Collects every corridor floor cell, shaded or plain, that has no Item and no door on its
     * four wall slots, then draws count of them without repeats. The candidate list is rebuilt on
     * each call, so cells filled by the previous call are left out.
     */
    private ArrayList<MapPoint> GetRandomEmptyCorridorsPoints(int count) {
        ArrayList<MapPoint> points = new ArrayList<>();
        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                if (MapItems.get(row).get(col).Tile != null && MapItems.get(row).get(col).Tile.Name.startsWith("tile00") &&
                        MapItems.get(row).get(col).Item == null && !HasDoorsAround(row, col, 1, 1)) {
                    points.add(new MapPoint(row, col));
                }
            }
        }

        ArrayList<MapPoint> res = new ArrayList<>();
        if (points.isEmpty())
            return res;
        // A draw that still hits a chosen point after 10 redraws is dropped, so the result can be
        // shorter than count; a count of 0 or less returns an empty list.
        for (int idx = 0; idx < count; idx++) {
            MapPoint point = points.get(rnd.nextInt(points.size()));
            int retries = 0;
            while (retries < 10 && res.contains(point)) {
                point = points.get(rnd.nextInt(points.size()));
                retries++;
            }

            if (retries < 10) {
                res.add(point);
            }
        }

        return res;
    }


    private boolean PlaceItemInRoom(EditorItem tile, EditorItem item, int row, int col) {
        return PlaceItemInRoom(tile, item, row, col, null);
    }

    /**
     * Tries up to 20 random tile cells of the room anchored at (row,col) and takes the first one
     * with no Item and no door on its four wall slots. It returns false after 20 misses, or after
     * the first miss for a 1x1 tile, where every try hits the same cell.
     */
    private boolean PlaceItemInRoom(EditorItem tile, EditorItem item, int row, int col, MapItem boss) {

        for (int limit = 0; limit < 20; limit++) {
            // The cell is the anchor plus an even offset: a 4x3 room at (6,4) draws rows 6, 8 or
            // 10 and columns 4, 6, 8 or 10.
            int rrow = rnd.nextInt(tile.HRows) * 2 + row;
            int rcol = rnd.nextInt(tile.WCols) * 2 + col;
            //Нет ничего на месте и нет прохода вокруг
            if (MapItems.get(rrow).get(rcol).Item == null && !HasDoorsAround(rrow, rcol, 1, 1)) {
                MapItems.get(rrow).get(rcol).Item = item;
                // Only item goes into the grid; the boss MapItem supplies the custom values that
                // are copied onto the target cell.
                if (boss != null) //кастомные настройки босса
                {
                    MapItems.get(rrow).get(rcol).CustomAttackDice = boss.CustomAttackDice;
                    MapItems.get(rrow).get(rcol).CustomDefenseDice = boss.CustomDefenseDice;
                    MapItems.get(rrow).get(rcol).SpecialCharName = boss.SpecialCharName;
                    MapItems.get(rrow).get(rcol).IsSpecial = boss.IsSpecial;
                    MapItems.get(rrow).get(rcol).PrizeCardId = boss.PrizeCardId;
                    MapItems.get(rrow).get(rcol).PrizeGold = boss.PrizeGold;
                }
                return true;
            }

            //Комната 1x1, а мы не смогли поставить врага, тогда уже выходим
            if (tile.HRows == 1 && tile.WCols == 1)
                return false;
        }

        return false;
    }

    //Возвращает массив врагов отсортированных по силе
    private ArrayList<EditorItem> GetEnemiesByStrength() {
        // Position sets strength: the bounds set below assume these 14 entries in this order, so
        // inserting or reordering enemies moves every group.
        ArrayList<EditorItem> enemies = new ArrayList<>();
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_goblin", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_skeletonking", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_orc", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_zombie_orc", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_savage", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_wolfshaman", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_harpy", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_wolfwarrior", 1, 1));

        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_chaos_knight", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_necromancer", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_witch", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_daemon", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_abomination", 1, 1));
        enemies.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "enemy_chaos_lord", 1, 1));

        //границы групп врагов по силе
        enemiesIdxMedium = 4;
        enemiesIdxGood = 7;
        enemiesIdxBest = 12;
        enemiesIdxTotal = enemies.size();

        return enemies;
    }

    /**
     * Hero starts are placed before the exit, so the exit scan can skip rooms already listed in
     * HeroesPoints.
     */
    private void PlaceEntranceAndExit() {
        //Отсеиваем все комнаты конечно же
        //Ищем пока не найдем 4 игровых мест (можно исключить стартовую комнату - искать в любой другой )
        ArrayList<EditorItem> items = new ArrayList<>(); //хиросы
        items.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "start01", 1, 1));
        items.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "start02", 1, 1));
        items.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "start03", 1, 1));
        items.add(CreateEditorItem(EditorItem.EditorItemTypes.Character, "start04", 1, 1));

        // Each pass of the loop scans the grid once and places at most one group, then starts over
        // from the top-left.
        int itemsCount = items.size();
        boolean placed = false, groupPlaced = false;

        while (itemsCount > 0) {
            placed = false;
            groupPlaced = false;
            for (int row = 0; row < MapItems.size(); row++) {
                for (int col = 0; col < MapItems.get(row).size(); col++) {
                    //Нет тайла или он коридорный
                    if (MapItems.get(row).get(col).Tile == null || MapItems.get(row).get(col).Tile.Name.startsWith("tile00") || MapItems.get(row).get(col).Tile.Name.startsWith("tile_empty"))
                        continue;

                    //Отсеиваем по размерам
                    if ((MapItems.get(row).get(col).Tile.WCols > 2 && MapItems.get(row).get(col).Tile.HRows > 2) || ((options.SeparateHeroes4 || options.SeparateHeroes2) && MapItems.get(row).get(col).Tile.WCols > 1 && MapItems.get(row).get(col).Tile.HRows > 1)) {
                        //Комната удовлетворяет условиям по размеру
                    } else {
                        // Rooms more than 2 cells in both directions always qualify; the separate
                        // modes also accept 2x2 rooms, which hold one or two heroes.
                        continue;
                    }

                    //Стартовая комната уже здесь
                    if (HeroesPoints.contains(new MapPoint(row, col)))
                        continue;

                    //Слишком большая комната
                    if (MapItems.get(row).get(col).Tile.WCols >= 6 || MapItems.get(row).get(col).Tile.HRows >= 6)
                        continue;

                    // SeparateHeroes2 takes precedence when both flags are set: four heroes in one
                    // room by default, two rooms of two, or four rooms of one.
                    int size = 4;
                    if (options.SeparateHeroes2)
                        size = 2;
                    else if (options.SeparateHeroes4)
                        size = 1;

                    // PlaceHeroesInRoom returns true in every case, so the first room that passes
                    // the filters takes the group.
                    if (PlaceHeroesInRoom(MapItems.get(row).get(col).Tile, items, size, row, col)) {
                        placed = true;

                        // Removes indices size-1 down to 0, which drops the first size heroes;
                        // going downward keeps the lower indices valid while entries are removed.
                        size--;
                        while (size >= 0) {
                            items.remove(size);
                            size--;
                        }

                        HeroesPoints.add(new MapPoint(row, col));
                        groupPlaced = true;
                        break;
                    }
                }

                if (placed)
                    break;
            }

            // A full scan with no qualifying room ends the loop, and any heroes left in the list
            // stay unplaced.
            if (groupPlaced) {
                itemsCount = items.size();
            } else
                itemsCount = 0;
        }

        placed = false;
        // Scans from the bottom-right corner backwards, the reverse of the hero scan, and stops at
        // the first room that takes the exit.
        for (int row = MapItems.size() - 1; row >= 0; row--) {
            for (int col = MapItems.get(row).size() - 1; col >= 0; col--) {
                //Нет тайла или он коридорный
                if (MapItems.get(row).get(col).Tile == null || MapItems.get(row).get(col).Tile.Name.startsWith("tile00") || MapItems.get(row).get(col).Tile.Name.startsWith("tile_empty") || (MapItems.get(row).get(col).Tile.WCols <= 2 || MapItems.get(row).get(col).Tile.HRows <= 2) || MapItems.get(row).get(col).Tile.WCols >= 6 || MapItems.get(row).get(col).Tile.HRows >= 6)
                    continue;


                //Стартовая комната уже здесь
                if (HeroesPoints.contains(new MapPoint(row, col)))
                    continue;

                // The exit room must be 3 to 5 cells in both directions: a 3x5 qualifies, while
                // 6x6 and 3x2 rooms do not.
                boolean exResult = PlaceExitInRoom(MapItems.get(row).get(col).Tile, CreateEditorItem(EditorItem.EditorItemTypes.Item, "exit01", 2, 2), row, col);
                if (exResult) {
                    ExitPoint = new MapPoint(row, col);
                    placed = true;
                    break;
                }
            }

            if (placed)
                break;
        }

        // Runs whether or not an exit was placed, because it locates exits by item name across the
        // whole grid.
        FixExitWalls();

    }

    //Ставит героев в комнату
    private boolean PlaceHeroesInRoom(EditorItem tile, ArrayList<EditorItem> items, int size, int row, int col) {
        // Writes into the room's top-left cells without checking them: one hero at the anchor, two
        // along the top row, or four in the top-left 2x2 block with heroes 2 and 3 on the top row.
        if (size == 1) {
            MapItems.get(row).get(col).Item = items.get(0);
        } else if (size == 2) {
            MapItems.get(row).get(col).Item = items.get(0);
            MapItems.get(row).get(col + 2).Item = items.get(1);
        } else if (size == 4) {
            MapItems.get(row + 2).get(col).Item = items.get(0);
            MapItems.get(row + 2).get(col + 2).Item = items.get(1);

            MapItems.get(row).get(col).Item = items.get(2);
            MapItems.get(row).get(col + 2).Item = items.get(3);
        }

        return true;
    }

    //Ставит выход в комнату, начиная с нижнего правого угла
    private boolean PlaceExitInRoom(EditorItem tile, EditorItem item, int row, int col) {
        // Starts at the second-to-last row and column so the 2x2 exit block fits inside the room,
        // and never uses the top row. A 4x3 room at (4,4) tries only row 6, at columns 8, 6 and 4.
        for (int rrow = row + (tile.HRows - 1) * 2 - 2; rrow >= row + 2; rrow -= 2) {
            for (int rcol = col + (tile.WCols - 1) * 2 - 2; rcol >= col; rcol -= 2) {
                // The 2x2 block must have no door on any of its outer wall slots.
                if (!HasDoorsAround(rrow, rcol, 2, 2)) {
                    MapItems.get(rrow).get(rcol).Item = item;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each exit anchor, puts walls on slots around and inside its 2x2 block. PutWall leaves
     * slots that already hold an Item, so doors there remain.
     */
    private void FixExitWalls() {
        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                if (MapItems.get(row).get(col).Item != null && MapItems.get(row).get(col).Item.Name.startsWith("exit")) {
                    PutWall(row, col - 1, true);
                    PutWall(row, col + 1, true);

                    PutWall(row, col + 3, true);
                    PutWall(row + 2, col - 1, true);
                    PutWall(row + 2, col + 3, true);

                    PutWall(row + 3, col, false);
                    PutWall(row + 3, col + 2, false);

                    PutWall(row - 1, col + 2, false);
                }
            }
        }
    }


    private boolean HasDoorsAround(int row, int col, int wCells, int hCells) {
        return HasDoorsAround(row, col, wCells, hCells, true, true, true, true);
    }

    private boolean HasDoorsAround(int row, int col, int wCells, int hCells, boolean searchTop, boolean searchBottom, boolean searchLeft, boolean searchRight) {
        // Reports true as soon as any of the four side counts is above zero.
        int[] counts = GetCountDoorsAround(row, col, wCells, hCells, true, true, true, true);

        if (counts[0] + counts[1] + counts[2] + counts[3] > 0)
            return true;

        return false;
    }

    private int[] GetCountDoorsAround(int row, int col, int wCells, int hCells) {
        return GetCountDoorsAround(row, col, wCells, hCells, true, true, true, true);
    }

    //wCells/hCells - размер проверяемой области в клетках
    //По умолчанию проверяет со всех 4х сторон
    private int[] GetCountDoorsAround(int row, int col, int wCells, int hCells, boolean searchTop, boolean searchBottom, boolean searchLeft, boolean searchRight) {
        //Top,Bottom,Left,Right

        int[] counts = new int[4]; //К-во проходов с каждой стороны
        // counts holds Top, Bottom, Left, Right, the Directions order. For a 1x1 block at (6,8)
        // the slots are (5,8), (7,8), (6,7) and (6,9). Only names starting with door or secretdoor
        // count, so walls are ignored. The loops along a side have no bounds check, so the block
        // must lie inside the grid.
        if (searchTop) {
            if (row > 0) {
                for (int coli = col; coli < (col + wCells * 2); coli = coli + 2) {
                    if (MapItems.get(row - 1).get(coli).Item != null && (MapItems.get(row - 1).get(coli).Item.Name.startsWith("door") || MapItems.get(row - 1).get(coli).Item.Name.startsWith("secretdoor"))) {
                        counts[0]++;
                    }
                }
            }
        }

        if (searchBottom) {
            // The bottom slot row is row + 2*hCells - 1, the wall row just under the block's last
            // tile row.
            if ((row + (hCells - 1) * 2 + 1) < MapItems.size()) {
                for (int coli = col; coli < (col + wCells * 2); coli = coli + 2) {
                    if (MapItems.get(row + (hCells - 1) * 2 + 1).get(coli).Item != null && (MapItems.get(row + (hCells - 1) * 2 + 1).get(coli).Item.Name.startsWith("door") || MapItems.get(row + (hCells - 1) * 2 + 1).get(coli).Item.Name.startsWith("secretdoor"))) {
                        counts[1]++;
                    }
                }
            }
        }

        if (searchLeft) {
            if (col > 0) {
                for (int rowi = row; rowi < (row + hCells * 2); rowi = rowi + 2) {
                    if (MapItems.get(rowi).get(col - 1).Item != null && (MapItems.get(rowi).get(col - 1).Item.Name.startsWith("door") || MapItems.get(rowi).get(col - 1).Item.Name.startsWith("secretdoor"))) {
                        counts[2]++;
                    }
                }
            }
        }
        if (searchRight) {
            // The right slot column is col + 2*wCells - 1, the wall column just past the block's
            // last tile column.
            if ((col + (wCells - 1) * 2 + 1) < MapItems.get(row).size()) {
                for (int rowi = row; rowi < (row + hCells * 2); rowi = rowi + 2) {
                    if (MapItems.get(rowi).get(col + (wCells - 1) * 2 + 1).Item != null && (MapItems.get(rowi).get(col + (wCells - 1) * 2 + 1).Item.Name.startsWith("door") || MapItems.get(rowi).get(col + (wCells - 1) * 2 + 1).Item.Name.startsWith("secretdoor"))) {
                        counts[3]++;
                    }
                }
            }
        }

        return counts;
    }

    /**
     * The default return is reached only if a new enum constant is added.
     */
    private Directions GetOpposite(Directions dir) {
        switch (dir) {
            case Top:
                return Directions.Bottom;
            case Bottom:
                return Directions.Top;
            case Left:
                return Directions.Right;
            case Right:
                return Directions.Left;
        }
        return Directions.Top;
    }


    /**
     * Moves every tile and item up and left so the topmost and leftmost tiles end at row 4 and
     * column 4, and moves the recorded tiles and doors by the same amount. minRow and minCol may
     * come from different tiles. Growth anchors are odd and at least 5, so both shifts are odd and
     * at least 1, which makes room anchors even.
     */
    private void ShiftLevelTopLeft() {
        int minRow = -1;
        int minCol = -1;

        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                if (MapItems.get(row).get(col).Tile != null) {
                    if (minRow < 0 || row < minRow)
                        minRow = row;
                    if (minCol < 0 || col < minCol)
                        minCol = col;
                }
            }
        }

        //Для того чтобы места для отступа хватило
        int rowShift = minRow - 4;
        int colShift = minCol - 4;

        // If either shift would be zero or negative, nothing moves on either axis.
        if (rowShift <= 0 || colShift <= 0)
            return;

        // The lists move with the grid so their coordinates keep matching MapItems.
        for (GeneratorItem gitem : AddedTiles) {
            gitem.row = gitem.row - rowShift;
            gitem.col = gitem.col - colShift;
        }

        for (GeneratorItem gitem : AddedDoors) {
            gitem.row = gitem.row - rowShift;
            gitem.col = gitem.col - colShift;
        }

        for (GeneratorItem gitem : AddedItems) {
            gitem.row = gitem.row - rowShift;
            gitem.col = gitem.col - colShift;
        }

        //Само смещение
        for (int row = minRow; row < MapItems.size(); row++) {
            // The copy runs in increasing order and each target lies above and left of its source,
            // so every source is read before anything overwrites it. Only Tile and Item move; the
            // separator flags stay with their cells, which still matches after an odd shift.
            for (int col = minCol; col < MapItems.get(row).size(); col++) {
                MapItems.get(row - rowShift).get(col - colShift).Tile = MapItems.get(row).get(col).Tile;
                MapItems.get(row - rowShift).get(col - colShift).Item = MapItems.get(row).get(col).Item;

                MapItems.get(row).get(col).Tile = null;
                MapItems.get(row).get(col).Item = null;
            }
        }
    }

    /**
     * With writeToMap false only the record is built. With writeToMap true, a corridor stamps four 1x1 floor tiles
     * on its 2x2 block, an Item goes to the Item slot and a Tile to the anchor's Tile. w/h are in
     * cells.
     */
    private GeneratorItem AgCreateItem(EditorItem item, int row, int col, boolean writeToMap) {
        GeneratorItem gitem = new GeneratorItem();
        gitem.item = item;
        gitem.row = row;
        gitem.col = col;

        // w and h stay in cells; every caller multiplies them by 2 to get grid extents.
        gitem.w = item.WCols;
        gitem.h = item.HRows;

        if (writeToMap) {
            if (item.Name.startsWith("xcor")) {
                // Corner order is 0 the anchor, 1 below, 2 to the right, 3 below-right; each
                // corner gets its own 1x1 tile, randomly named tile001, tile002 or tile003.
                for (int corner = 0; corner < 4; corner++) {
                    String itemname = "tile00" + (rnd.nextInt(3) + 1);

                    int rrow = 0;
                    int rcol = 0;
                    if (corner == 1) {
                        rrow = row + 2; //left-down
                        rcol = col;
                    } else if (corner == 2) {
                        rcol = col + 2; //right-top
                        rrow = row;
                    } else if (corner == 3) {
                        rrow = row + 2;
                        rcol = col + 2;
                    } else {
                        rcol = col;
                        rrow = row;
                    }

                    EditorItem corItem = new EditorItem();
                    corItem.ItemType = EditorItem.EditorItemTypes.Tile;
                    corItem.Name = itemname;
                    corItem.WCols = 1;
                    corItem.HRows = 1;

                    MapItems.get(rrow).get(rcol).Tile = corItem;
                }

            } else if (gitem.item.ItemType == EditorItem.EditorItemTypes.Item) {
                MapItems.get(row).get(col).Item = gitem.item;
            } else if (gitem.item.ItemType == EditorItem.EditorItemTypes.Tile) {
                MapItems.get(row).get(col).Tile = gitem.item;
            }
        }

        return gitem;

    }

    /**
     * Chooses by column parity at the moment of the call, which is before the shift. A top or
     * bottom slot then has the new room's odd anchor column and gets DOOR_IDX_V, while a left or
     * right slot has an even column and gets DOOR_IDX_H.
     */
    private GeneratorItem AgCreateDoor(int row, int col) {
        //col - x  row - y
        boolean isVertical = false;
        if (col % 2 != 0) { //нечетное - вертикально
            isVertical = true;
        }

        EditorItem door = null;
        if (isVertical) {
            door = doors.get(DOOR_IDX_V);
        } else {
            door = doors.get(DOOR_IDX_H);
        }

        return AgCreateItem(door, row, col, true);
    }

    /**
     * Builds walls and floor in passes: walls and shaded floor around every room, removal of
     * anything that landed inside a room, one ring of plain floor next to the shaded cells, then
     * FitHoles and edge clearing. shadows records, for each shaded cell, which of its sides face a
     * room, and lives only for this call.
     */
    private void AutoFit() {
        ArrayList<ArrayList<ShadowStatus>> shadows = new ArrayList<>();
        for (int row = 0; row < MapItems.size(); row++) {
            ArrayList<ShadowStatus> newRow = new ArrayList<>();

            for (int col = 0; col < MapItems.get(row).size(); col++) {
                newRow.add(null);
            }
            shadows.add(newRow);
        }

        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                // Only room anchors get past these checks: non-anchor room cells hold no Tile, and
                // floor placed earlier in this same scan is skipped by name.
                if (MapItems.get(row).get(col) == null || MapItems.get(row).get(col).Tile == null)
                    continue;
                if (MapItems.get(row).get(col).Tile.Name.startsWith("tile00") || MapItems.get(row).get(col).Tile.Name.startsWith("tile_empty"))
                    continue;

                int wCols = MapItems.get(row).get(col).Tile.WCols;
                int hRows = MapItems.get(row).get(col).Tile.HRows;

                int maxCol = col + wCols * 2;
                int maxRow = row + hRows * 2;

                // The wall slots hug the room: row-1 above, maxRow-1 below, col-1 on the left and
                // maxCol-1 on the right. A 3x2 room at (4,4) gets top walls at (3,4), (3,6), (3,8)
                // and bottom walls on row 7.
                for (int c = col; c < maxCol; c += 2) {
                    PutWall(row - 1, c, false); //top
                }

                for (int c = col; c < maxCol; c += 2) {
                    PutWall(maxRow - 1, c, false); //bottom
                }

                for (int c = row; c < maxRow; c += 2) {
                    PutWall(c, col - 1, true); //left
                }

                for (int c = row; c < maxRow; c += 2) {
                    PutWall(c, maxCol - 1, true); //right
                }

                //Заполнение теней
                for (int c = col; c < maxCol; c += 2) {
                    // Shaded cells lie one tile past each wall, at row-2, maxRow, col-2 and
                    // maxCol, and each call tells PutTile which side of that cell the room is on.
                    PutTile(row - 2, c, true, false, false, false, shadows); //top
                }

                for (int c = col; c < maxCol; c += 2) {
                    PutTile(maxRow, c, false, true, false, false, shadows); //bottom
                }

                for (int c = row; c < maxRow; c += 2) {
                    PutTile(c, col - 2, false, false, false, true, shadows); //left
                }

                for (int c = row; c < maxRow; c += 2) {
                    PutTile(c, maxCol, false, false, true, false, shadows); //right
                }

            }
        }

        // Neighbouring rooms may have put shaded floor on this room's non-anchor cells, so it is
        // removed before the plain-floor pass checks for shaded neighbours.
        ClearTilesAndWallsInRooms();

        //Заполнение отверстий рядом с тенью (кроме комнат, конечно)
        for (int row = 0; row < MapItems.size(); row += 2) {
            for (int col = 0; col < MapItems.get(row).size(); col += 2) {
                // This pass is the only caller that passes null shadows, and it skips cells that
                // already hold a Tile; PutTile relies on that to avoid reading shadows.
                if (MapItems.get(row).get(col).Tile != null) //уже есть тайл
                    continue;

                //Рядом есть тенистый путь
                boolean nearShadow = IsNearShadowPath(row, col);
                if (nearShadow == false)
                    continue;

                // Plain tiles have no underscore in their name, so IsNearShadowPath ignores them
                // and the fill spreads only one tile out from the shaded cells.
                PutTile(row, col, false, false, false, false, null);
            }
        }

        // Cleared again because the plain ring can also reach cells inside rooms.
        ClearTilesAndWallsInRooms();
        FitHoles();
        ClearOutOfRoomBoundsAndMakeWallsAround();
    }

    /**
     * Checks the 3x3 block of tile cells centred on (row,col), the cell itself included; only
     * tile00 names with an underscore, the names PutTile gives shaded floor, count.
     */
    private boolean IsNearShadowPath(int row, int col) {
        for (int rrow = row - 2; rrow <= row + 2; rrow = rrow + 2) {
            for (int rcol = col - 2; rcol <= col + 2; rcol = rcol + 2) {
                if (rrow >= 0 && rrow < MapItems.size() && rcol >= 0 && rcol < MapItems.get(rrow).size()) {
                    if (MapItems.get(rrow).get(rcol).Tile != null && MapItems.get(rrow).get(rcol).Tile.Name.startsWith("tile00") && MapItems.get(rrow).get(rcol).Tile.Name.contains("_")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Never overwrites an Item, so doors, exits and walls already present stay; slots outside the
     * grid are ignored. isV selects awall_h_05, otherwise awall_h_06.
     */
    private void PutWall(int row, int col, boolean isV) {
        if (row >= 0 && row < MapItems.size() && col >= 0 && col < MapItems.get(row).size()) {
            if (MapItems.get(row).get(col).Item != null)
                return;

            String wallName = "awall_h_06";
            if (isV) {
                wallName = "awall_h_05";
            }

            EditorItem wallItem = CreateEditorItem(EditorItem.EditorItemTypes.Item, wallName, 1, 1);
            MapItems.get(row).get(col).Item = wallItem;
        }
    }

    //search* - с какой стороны от комнаты ставится тайл; shadows == null - тайл без тени
    private void PutTile(int rrow, int rcol, boolean searchTop, boolean searchBottom, boolean searchLeft, boolean searchRight, ArrayList<ArrayList<ShadowStatus>> shadows) {
        // Callers in AutoFit pass searchTop for the cell above a room, searchBottom for the cell
        // below, searchRight for the cell left of a room and searchLeft for the cell right of
        // it. ShadowStatus records on which side of this cell a room lies. With all flags false
        // and shadows null, no branch below reads shadows.
        if (rrow >= 0 && rrow < MapItems.size() && rcol >= 0 && rcol < MapItems.get(rrow).size()) {
            // An existing Tile is replaced only when it is shaded floor from this AutoFit call;
            // room anchors and plain floor have no shadow record and keep their tile.
            if (MapItems.get(rrow).get(rcol).Tile != null) {
                //Если уже есть тайл с тенью, его еще можно заменить
                if (shadows.get(rrow).get(rcol) == null) {
                    return;
                }
            }

            //Тайл с тенью
            int suffix = 5;
            int rot = 0;

            // Example: a cell first marked Left (room on its left) and then passed searchTop gets
            // suffix 0 and rot 2, named "tile004_2".
            if (!searchTop) {
                // Each AutoFit call sets exactly one flag. The new side picks the branch, and the
                // side already recorded on the cell then chooses a combined tile, or the
                // single-side suffix when nothing is recorded.
                if (searchRight) {
                    if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Left) {
                        // searchRight means a room on this cell's right; a recorded Left means
                        // another room on its left, so rooms on both sides give suffix 6.
                        suffix = 6;
                        rot = 0;
                    } else if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Bottom) {
                        suffix = 0;
                        rot = 3;
                    } else if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Top) {
                        suffix = 0;
                        rot = 4;
                    } else {
                        //Вставляем тайл (2)
                        suffix = 2;
                    }
                } else if (searchBottom) {
                    if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Bottom) {
                        //Вставляем тайл (5)
                        suffix = 5;
                    } else if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Left) {
                        suffix = 0;
                        rot = 1;
                    } else if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Right) {
                        suffix = 0;
                        rot = 4;
                    } else {
                        //Вставляем тайл (3)
                        suffix = 3;
                    }
                } else if (searchLeft) {
                    if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Right) {
                        suffix = 6;
                        rot = 0;
                    } else if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Bottom) {
                        suffix = 0;
                        rot = 2;
                    } else if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Top) {
                        suffix = 0;
                        rot = 1;
                    } else {
                        //Вставляем тайл (4)
                        suffix = 4;
                    }

                } else {
                    suffix = 0;
                }
            } else {
                // searchTop means a room below; a recorded Top means a room above as well, giving
                // suffix 5, the same result as searchBottom meeting a recorded Bottom.
                if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Top) {
                    //Вставляем тайл (5)
                    suffix = 5;
                } else if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Left) {
                    suffix = 0;
                    rot = 2;
                } else if (shadows.get(rrow).get(rcol) != null && shadows.get(rrow).get(rcol).Right) {
                    suffix = 0;
                    rot = 3;
                } else {
                    //Вставляем тайл (1)
                    suffix = 1;
                }
            }

            String itemName;
            if (shadows == null) { //тайл с бесшовной текстурой
                itemName = "tile00" + (rnd.nextInt(3) + 1);
            } else {
                // A rotation replaces the random variant: the name is tile004_ plus rot. Otherwise
                // a random variant 1..3 is followed by _suffix, for example tile002_3.
                if (rot > 0) {
                    itemName = "tile004_" + rot;
                } else {
                    itemName = "tile00" + (rnd.nextInt(3) + 1) + "_" + suffix;
                }
            }

            MapItems.get(rrow).get(rcol).Tile = CreateEditorItem(EditorItem.EditorItemTypes.Tile, itemName, 1, 1);

            if (shadows != null) {
                // Flags build up across calls, so a cell between two rooms ends with two sides
                // set; each flag names the side of this cell where a room lies.
                ShadowStatus shadow = shadows.get(rrow).get(rcol);
                if (shadow == null)
                    shadow = new ShadowStatus();

                //Отмечаем, с какой стороны от тайла находится комната
                if (searchTop) {
                    shadow.Bottom = true;
                } else if (searchRight) {
                    shadow.Right = true;
                } else if (searchBottom) {
                    shadow.Top = true;
                } else if (searchLeft) {
                    shadow.Left = true;
                }

                shadows.get(rrow).set(rcol, shadow);
            }

        }

    }

    /**
     * Never replaces an existing Tile; DecimalFormat "00" gives the names tile_empty01 to
     * tile_empty04.
     */
    private void PutEmptyTile(int rrow, int rcol) {
        if (rrow >= 0 && rrow < MapItems.size() && rcol >= 0 && rcol < MapItems.get(rrow).size()) {
            if (MapItems.get(rrow).get(rcol).Tile != null) {
                return;
            }

            String itemName = "tile_empty" + new DecimalFormat("00").format((rnd.nextInt(4) + 1));

            MapItems.get(rrow).get(rcol).Tile = CreateEditorItem(EditorItem.EditorItemTypes.Tile, itemName, 1, 1);
        }
    }

    /**
     * For each room anchor, removes floor and filler tiles from the room's tile cells and awall
     * items from its interior, leaving the anchor Tile and any non-wall items.
     */
    private void ClearTilesAndWallsInRooms() {
        //Очистка стен комнат
        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                if (MapItems.get(row).get(col).Tile == null)
                    continue;
                if (MapItems.get(row).get(col).Tile.Name.startsWith("tile00") || MapItems.get(row).get(col).Tile.Name.startsWith("tile_empty"))
                    continue;

                int wCols = MapItems.get(row).get(col).Tile.WCols;
                int hRows = MapItems.get(row).get(col).Tile.HRows;

                int maxCol = col + wCols * 2;
                int maxRow = row + hRows * 2;

                //Очистка тайлов
                for (int rrow = row; rrow < maxRow; rrow += 2)
                {
                    for (int rcol = col; rcol < maxCol; rcol += 2) {
                        if (rrow >= MapItems.size() || rcol >= MapItems.get(rrow).size())
                            continue;

                        if (MapItems.get(rrow).get(rcol).Tile != null && (MapItems.get(rrow).get(rcol).Tile.Name.startsWith("tile00") || MapItems.get(rrow).get(rcol).Tile.Name.startsWith("tile_empty"))) {
                            MapItems.get(rrow).get(rcol).Tile = null;
                        }
                    }
                }

                //Очистка стен
                for (int rrow = row; rrow < maxRow - 1; rrow++) {
                    // The wall loop stops before maxRow-1 and maxCol-1, so the bottom and right
                    // border walls survive, and the top and left border walls lie outside the
                    // range.
                    for (int rcol = col; rcol < maxCol - 1; rcol++) {
                        if (rrow >= MapItems.size() || rcol >= MapItems.get(rrow).size())
                            continue;

                        if (MapItems.get(rrow).get(rcol).Item != null && MapItems.get(rrow).get(rcol).Item.Name.startsWith("awall")) {
                            MapItems.get(rrow).get(rcol).Item = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the furthest row and column in use, counting a room out to its bottom and right wall
     * slots and a 1x1 tile as its own cell. Every empty tile cell up to that point gets filler,
     * walled off from neighbours that are not filler. A 4x3 room at (10,12) reaches row 15 and
     * column 19.
     */
    private void FitHoles() {
        int maxRow = 0;
        int maxCol = 0;

        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                if (MapItems.get(row).get(col).Tile == null)
                    continue;

                int rrow = row;
                int rcol = col;

                if (!MapItems.get(row).get(col).Tile.Name.startsWith("tile00") && !MapItems.get(row).get(col).Tile.Name.startsWith("tile_empty")) {
                    int wCols = MapItems.get(row).get(col).Tile.WCols;
                    int hRows = MapItems.get(row).get(col).Tile.HRows;
                    rrow = row + hRows * 2 - 1;
                    rcol = col + wCols * 2 - 1;
                }

                if (rrow > maxRow)
                    maxRow = rrow;
                if (rcol > maxCol)
                    maxCol = rcol;
            }
        }

        for (int row = 0; row <= maxRow; row += 2) {
            for (int col = 0; col <= maxCol; col += 2) {
                if (row >= MapItems.size() || col >= MapItems.get(row).size())
                    continue;

                // Non-anchor room cells are empty here as well and receive filler and walls; the
                // ClearTilesAndWallsInRooms call at the end removes that filler and those interior
                // walls again.
                if (MapItems.get(row).get(col).Tile == null) {
                    //Ставим пустой тайл
                    PutEmptyTile(row, col);

                    //Ставим стены на границе с соседними непустыми тайлами
                    if (row >= 2 && MapItems.get(row - 2).get(col).Tile != null && !MapItems.get(row - 2).get(col).Tile.Name.startsWith("tile_empty")) {
                        PutWall(row - 1, col, false); //top
                    }

                    if (row < MapItems.size() - 2 && MapItems.get(row + 2).get(col).Tile != null && !MapItems.get(row + 2).get(col).Tile.Name.startsWith("tile_empty")) {
                        PutWall(row + 1, col, false); //bottom
                    }

                    if (col >= 2 && MapItems.get(row).get(col - 2).Tile != null && !MapItems.get(row).get(col - 2).Tile.Name.startsWith("tile_empty")) {
                        PutWall(row, col - 1, true); //left
                    }

                    if (col < MapItems.get(row).size() - 2 && MapItems.get(row).get(col + 2).Tile != null && !MapItems.get(row).get(col + 2).Tile.Name.startsWith("tile_empty")) {
                        PutWall(row, col + 1, true); //right

                    }

                }
            }
        }

        // Needed because the filler loop above also fills non-anchor cells inside rooms.
        ClearTilesAndWallsInRooms();

    }

    /**
     * Takes the furthest extent of non-filler tiles as row + 2*HRows - 1 and col + 2*WCols - 1,
     * then empties every cell in rows from maxRow on and in columns from maxCol on. A 1x1 floor
     * tile at (20,14) gives 21 and 15.
     */
    private void ClearOutOfRoomBoundsAndMakeWallsAround() {
        int maxRow = 0;
        int maxCol = 0;

        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                if (MapItems.get(row).get(col).Tile == null || MapItems.get(row).get(col).Tile.Name.startsWith("tile_empty"))
                    continue;

                int wCols = MapItems.get(row).get(col).Tile.WCols;
                int hRows = MapItems.get(row).get(col).Tile.HRows;
                int rrow = row + hRows * 2 - 1;
                int rcol = col + wCols * 2 - 1;

                if (rrow > maxRow) {
                    maxRow = rrow;
                }
                if (rcol > maxCol) {
                    maxCol = rcol;
                }
            }
        }

        //Очищаем все помещения, вышедшие за границы комнат
        for (int row = maxRow; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                MapItems.get(row).get(col).Tile = null;
                MapItems.get(row).get(col).Item = null;
            }
        }

        //Очищаем все помещения, вышедшие за границы комнат
        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = maxCol; col < MapItems.get(row).size(); col++) {
                MapItems.get(row).get(col).Tile = null;
                MapItems.get(row).get(col).Item = null;
            }
        }


    }

    //Убираем неиспользованные ряды и столбцы
    private void RemoveUnusedTiles() {
        // The row count is one past the last tile row any Tile reaches: a 4x3 room at (4,4)
        // reaches row 8, so 9 rows remain. Only Tile cells are measured, so rows and columns
        // holding just items past that point are removed with the rest.
        int maxRows = getUsedRowsCount();
        int maxCols = getUsedColsCount();

        // Removing from the end keeps the indices of the remaining rows and columns unchanged
        // while the loop runs.
        for (int row = MapItems.size() - 1; row >= maxRows; row--) {
            MapItems.remove(row);
        }

        for (ArrayList<MapItem> row : MapItems) {
            for (int col = row.size() - 1; col >= maxCols; col--) {
                row.remove(col);
            }
        }

    }

    private int getUsedColsCount() {
        int maxCol = 0;

        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                if (MapItems.get(row).get(col).Tile == null)
                    continue;

                // The last tile column of the tile: a 4-wide room at column 4 reaches column 10,
                // so 11 columns are kept.
                int rcol = col + (MapItems.get(row).get(col).Tile.WCols - 1) * 2;

                if (rcol > maxCol) {
                    maxCol = rcol;
                }
            }
        }
        maxCol++;

        return maxCol;
    }

    private int getUsedRowsCount() {
        int maxRow = 0;

        for (int row = 0; row < MapItems.size(); row++) {
            for (int col = 0; col < MapItems.get(row).size(); col++) {
                if (MapItems.get(row).get(col).Tile == null)
                    continue;

                // The last tile row of the tile, without the wall row below it; 1x1 floor tiles
                // give their own row.
                int rrow = row + (MapItems.get(row).get(col).Tile.HRows - 1) * 2;

                if (rrow > maxRow) {
                    maxRow = rrow;
                }
            }
        }
        maxRow++;
        return maxRow;
    }


    /**
     * The order matches the dirIndex values in AutoGenerateLevel and the count indices of
     * GetCountDoorsAround.
     */
    public enum Directions {
        Top,
        Bottom,
        Left,
        Right,
    }

    /**
     * Per-cell record from AutoFit of the sides of a shaded floor cell where a room lies; PutTile
     * reads it to choose a combined tile and sets one more side on each call.
     */
    public class ShadowStatus {
        public boolean Top;
        public boolean Right;
        public boolean Bottom;
        public boolean Left;
    }

    /**
     * Grid position compared by Row and Col; the ArrayList contains checks on HeroesPoints and the
     * result list of GetRandomEmptyCorridorsPoints rely on this equals.
     */
    public class MapPoint {
        public int Row;
        public int Col;

        public MapPoint(int row, int col) {
            this.Row = row;
            this.Col = col;
        }

        @Override
        public boolean equals(Object obj) {
            boolean res = false;
            // Null and any other type give false, so equals(ExitPoint) can run before an exit
            // exists.
            if (obj != null && obj instanceof MapPoint)
            {
                MapPoint point = (MapPoint) obj;
                if (this.Row == point.Row && this.Col == point.Col)
                    res = true;
            }

            return res;
        }

    }

}
